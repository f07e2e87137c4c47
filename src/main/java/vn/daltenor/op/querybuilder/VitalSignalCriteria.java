/*
 * Applies the lab-value criterion logic, but tests existence among VitalSignal rows.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.op.service.model.VitalSignal;

public class VitalSignalCriteria extends LabValueCriteria {

  @Override
  protected Class<?> getModelClass() {
    return VitalSignal.class;
  }
}
