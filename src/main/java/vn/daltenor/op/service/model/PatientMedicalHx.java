/*
 * Holds a patient's medical history: four illness lists (past major illnesses, past surgeries,
 * current illnesses, family members' illnesses), an other-info text with its template code, and a
 * link back to the patient. The lists are not initialized, so each stays null until its setter is
 * called. Callers must check for null, unlike with MedicalSession, whose value lists start empty.
 */
package vn.daltenor.op.service.model;

import java.util.List;

import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;

public class PatientMedicalHx extends BaseModelObject {

	private Patient patient;
	private List<PastMajorIllness> pastMajorIllnesses;
	private List<PastSurgery> pastSurgeryOperation;
	private List<CurrentIllness> currentIllnesses;
	private List<FamilyMemberIllness> familyMemberIllnesses;

	/**
	 * Package-private, unlike the other fields, so classes in this package can read it without the
	 * getter.
	 */
	String otherInfo;
	private String otherInfoTemplateCode;

	@TransportationIgnored
	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public List<PastMajorIllness> getPastMajorIllnesses() {
		return pastMajorIllnesses;
	}

	public void setPastMajorIllnesses(
			List<PastMajorIllness> pastMajorIllnesses) {
		this.pastMajorIllnesses = pastMajorIllnesses;
	}

	public List<PastSurgery> getPastSurgeryOperation() {
		return pastSurgeryOperation;
	}

	public void setPastSurgeryOperation(List<PastSurgery> pastSurgeryOperation) {
		this.pastSurgeryOperation = pastSurgeryOperation;
	}

	public List<CurrentIllness> getCurrentIllnesses() {
		return currentIllnesses;
	}

	public void setCurrentIllnesses(List<CurrentIllness> currentIllnesses) {
		this.currentIllnesses = currentIllnesses;
	}

	public List<FamilyMemberIllness> getFamilyMemberIllnesses() {
		return familyMemberIllnesses;
	}

	public void setFamilyMemberIllnesses(
			List<FamilyMemberIllness> familyMemberIllnesses) {
		this.familyMemberIllnesses = familyMemberIllnesses;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getOtherInfoTemplateCode() {
		return otherInfoTemplateCode;
	}

	public void setOtherInfoTemplateCode(String otherInfoTemplateCode) {
		this.otherInfoTemplateCode = otherInfoTemplateCode;
	}
}
