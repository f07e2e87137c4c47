/*
 * A coded group of medical value schemas, tied to a service category and optionally nested under a
 * parent group, so groups form chains of parents through parentGroup.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class SchemaGroup extends BaseCodedModelObject {

	MedicalServiceCategory medicalServiceCategory;
	
	SchemaGroup parentGroup;
	public void setParentGroup(SchemaGroup parentGroup) {
		this.parentGroup = parentGroup;
	}
	public SchemaGroup getParentGroup() {
		return parentGroup;
	}
	
	public MedicalServiceCategory getMedicalServiceCategory() {
		return medicalServiceCategory;
	}
	
	public void setMedicalServiceCategory(
			MedicalServiceCategory medicalServiceCategory) {
		this.medicalServiceCategory = medicalServiceCategory;
	}
	
}
