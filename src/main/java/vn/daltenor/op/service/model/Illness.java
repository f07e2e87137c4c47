/*
 * A coded illness record with a disease group code, the PatientMedicalHx it belongs to, a family
 * relationship, a who text and a when date. CurrentIllness and FamilyMemberIllness extend it
 * without adding members, so their class is what tells them apart.
 */
package vn.daltenor.op.service.model;

import java.util.Date;

import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class Illness extends BaseCodedModelObject {
	String diseaseGroupCode;
	PatientMedicalHx patientMedicalHx;
	String familyRelationship;
	String who;
	/**
	 * A mutable java.util.Date that the getter and setter pass through as the same instance, so
	 * callers share it.
	 */
	Date when;
	
	public void setDiseaseGroupCode(String diseaseGroupCode) {
		this.diseaseGroupCode = diseaseGroupCode;
	}
	
	public String getDiseaseGroupCode() {
		return diseaseGroupCode;
	}

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public void setPatientMedicalHx(PatientMedicalHx patientMedicalHx) {
		this.patientMedicalHx = patientMedicalHx;
	}
	
	@TransportationIgnored
	public PatientMedicalHx getPatientMedicalHx() {
		return patientMedicalHx;
	}
	
	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public String getFamilyRelationship() {
		return familyRelationship;
	}

	public void setFamilyRelationship(String familyRelationship) {
		this.familyRelationship = familyRelationship;
	}

	/**
	 * Prints the class, e.g. "class vn.daltenor.op.service.model.CurrentIllness", and no field
	 * values.
	 */
	public String toString() {
		return this.getClass().toString();
	}
}
