/*
 * Links stored DICOM resources to a patient and a medical value, with a provided patient name and
 * a source AET. JPEG resource ids live in one semicolon-joined string; setJpegResourceIdsFromList
 * builds it, and getJpegResourceIdsAsList and getFirstJPEGResourceId split it back.
 */
package vn.daltenor.op.service.model;

import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.rio.service.model.BaseModelObject;

public class DICOMData extends BaseModelObject {

	private static final long serialVersionUID = 879795342919286595L;

	private BaseMedicalValue medicalValue;
	private Patient patient;
	private String providedPatientName;
	private String dicomResourceId;
	private String thumbnailResourceId;
	private String sourceAET;
	/**
	 * Semicolon-joined id list such as "a;b;c"; null until set.
	 */
	private String jpegResourceIds;
	
	public String getSourceAET() {
		return sourceAET;
	}

	public void setSourceAET(String sourceAET) {
		this.sourceAET = sourceAET;
	}

	public String getProvidedPatientName() {
		return providedPatientName;
	}

	public void setProvidedPatientName(String providedPatientName) {
		this.providedPatientName = providedPatientName;
	}

	public String getThumbnailResourceId() {
		return thumbnailResourceId;
	}

	public void setThumbnailResourceId(String thumbnailResourceId) {
		this.thumbnailResourceId = thumbnailResourceId;
	}

	public String getDicomResourceId() {
		return dicomResourceId;
	}

	public void setDicomResourceId(String dicomResourceId) {
		this.dicomResourceId = dicomResourceId;
	}

	@Persisted
	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	@Persisted
	public BaseMedicalValue getMedicalValue() {
		return medicalValue;
	}

	public void setMedicalValue(BaseMedicalValue medicalValue) {
		this.medicalValue = medicalValue;
	}

	/**
	 * Gives null for a missing or empty id string; otherwise it gives the part before the first
	 * semicolon.
	 */
	public String getFirstJPEGResourceId() {
		return getJpegResourceIds() == null || getJpegResourceIds().isEmpty() ? null : getJpegResourceIdsAsList().get(0);
	}
	
	public String getJpegResourceIds() {
		return jpegResourceIds;
	}

	public void setJpegResourceIds(String jpegResourceIds) {
		this.jpegResourceIds = jpegResourceIds;
	}

	/**
	 * Requires jpegResourceIds to be non-null, since split is called on it directly. The list is
	 * fixed-size, and split drops trailing empty pieces, so "a;b;" gives [a, b].
	 */
	public List<String> getJpegResourceIdsAsList() {
		return Arrays.asList(this.jpegResourceIds.split(";"));
	}

	/**
	 * Puts a separator only between items, so [a, b] becomes "a;b" and an empty list becomes an
	 * empty string, which getFirstJPEGResourceId reports as null. Ids must not contain semicolons,
	 * or they come back as several ids.
	 */
	public void setJpegResourceIdsFromList(List<String> jpegResourceIds) {
		StringBuffer sb = new StringBuffer();
		for (String resId : jpegResourceIds) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(resId);
		}
		this.jpegResourceIds = sb.toString();
	}

	
}
