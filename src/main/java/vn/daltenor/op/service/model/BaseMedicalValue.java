/*
 * Holds one recorded medical value with its context: slots for a number, a plain string, an enum
 * value and a memo, plus the owning session, measurement time, patient id, status, note and the
 * user who last changed it. LabValue and CalculatedMedicalValue build on these fields.
 */
package vn.daltenor.op.service.model;

import java.util.Date;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseCodedModelObject;
import vn.daltenor.rio.service.model.User;

public class BaseMedicalValue extends BaseCodedModelObject {
	private static final long serialVersionUID = -8207887441332064835L;
	
	/**
	 * Fixed words for yes and no, shared as constants so callers compare against one spelling.
	 */
	public static final String LITERAL_TRUE = "YES";
	public static final String LITERAL_FALSE = "NO";

	/**
	 * A primitive double, so an unset number reads as 0.0 and cannot be told apart from a stored
	 * zero; LabValue's string constructor leaves it at that default.
	 */
	private double numberValue;
	private String stringValue;
	private String enumValue;
	private MedicalSession medicalSession;
	private Date onTime;
	/**
	 * Stored as a plain id rather than a Patient reference, and left package-visible.
	 */
	int patientId;
	/**
	 * Starts as New, so a freshly built value has a status without any setter call.
	 */
	private MedicalValueStatus status = MedicalValueStatus.New;
	private String note;
	private String memoValue;
	private User lastUpdatedByUser;
	
	public double getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(double numberValue) {
		this.numberValue = numberValue;
	}

	public String getEnumValue() {
		return enumValue;
	}

	public void setEnumValue(String enumValue) {
		this.enumValue = enumValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@TransportationIgnored
	public MedicalSession getMedicalSession() {
		return medicalSession;
	}

	public void setMedicalSession(MedicalSession medicalSession) {
		this.medicalSession = medicalSession;
	}

	public void setOnTime(Date onTime) {
		this.onTime = onTime;
	}

	public Date getOnTime() {
		return onTime;
	}

	public int getPatientId() {
		return patientId;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

	public String getMemoValue() {
		return memoValue;
	}

	public void setMemoValue(String memoValue) {
		this.memoValue = memoValue;
	}

	public MedicalValueStatus getStatus() {
		return status;
	}

	public void setStatus(MedicalValueStatus status) {
		this.status = status;
	}

	@Persisted
	public User getLastUpdatedByUser() {
		return lastUpdatedByUser;
	}

	public void setLastUpdatedByUser(User updatedByUser) {
		this.lastUpdatedByUser = updatedByUser;
	}
}
