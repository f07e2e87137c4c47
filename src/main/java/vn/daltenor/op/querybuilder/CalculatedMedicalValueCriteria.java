/*
 * Lab-value criterion whose only change is reporting CalculatedMedicalValue as its model class.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.op.service.model.CalculatedMedicalValue;

public class CalculatedMedicalValueCriteria extends LabValueCriteria {

	@Override
	protected Class<?> getModelClass() {
		return CalculatedMedicalValue.class;
	}
	
}
