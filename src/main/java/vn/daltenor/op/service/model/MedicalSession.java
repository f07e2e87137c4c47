/*
 * Holds the data of one medical session: start time, status, notes, complaint and diagnosis
 * fields, links to the doctor, patient, collected history, prescription, follow-up appointment and
 * group, and five lists of recorded values. It is a plain bean with no logic of its own. Every
 * getter returns the stored reference and every setter replaces it, so callers share the same
 * objects and lists.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.rio.service.model.BaseModelObject;
import vn.daltenor.rio.service.model.User;

public class MedicalSession extends BaseModelObject {

	private Date startTime;
	/**
	 * Null until set; no transition rules between MedicalSessionStatus values are kept here, so
	 * any status can be set at any time.
	 */
	private MedicalSessionStatus status;
	private String administrationNote;
	private String chiefComplaint;
	private String diagnosis;
	/**
	 * Kept apart from diagnosis; nothing in this class combines or checks the two.
	 */
	private String otherDiagnosis;
	private String diagnosisTemplateCode;
	private String diseaseCode;
	private String plan;
	private User doctor;
	private Patient patient;
	/**
	 * Points to a PatientMedicalHx whose illness lists start null rather than empty.
	 */
	private PatientMedicalHx collectedMedicalHistory;
	private Prescription prescription;
	private Appointment followUpAppointment;
	private MedicalSessionGroup group;
	
	/**
	 * The five value lists start as empty ArrayLists, so a new session can be iterated or appended
	 * to without a null check. A setter may still replace any of them with null, and the getters
	 * hand out the live list, so a caller's additions land directly in this session.
	 */
	private List<SpecifiedMedicalValueSchema> specMedicalValueSchemas = new ArrayList<SpecifiedMedicalValueSchema>();
	private List<VitalSignal> vitalSignals = new ArrayList<VitalSignal>();
	private List<LabValue> labValues = new ArrayList<LabValue>();
	private List<ProcedureResult> procedureResults = new ArrayList<ProcedureResult>();
	private List<ParsedLabValue> parsedLabValues = new ArrayList<ParsedLabValue>();
	
	public List<VitalSignal> getVitalSignals() {
		return vitalSignals;
	}

	public void setVitalSignals(List<VitalSignal> vitalSignals) {
		this.vitalSignals = vitalSignals;
	}

	public List<LabValue> getLabValues() {
		return labValues;
	}

	public void setLabValues(List<LabValue> labValues) {
		this.labValues = labValues;
	}
	
	public List<ParsedLabValue> getParsedLabValues() {
		return parsedLabValues;
	}

	public void setParsedLabValues(List<ParsedLabValue> parsedLabValues) {
		this.parsedLabValues = parsedLabValues;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public MedicalSessionStatus getStatus() {
		return status;
	}

	public void setStatus(MedicalSessionStatus status) {
		this.status = status;
	}

	public String getAdministrationNote() {
		return administrationNote;
	}

	public void setAdministrationNote(String administrationNote) {
		this.administrationNote = administrationNote;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getPlan() {
		return plan;
	}

	/**
	 * The parameter is named advice, but the value is stored in plan and returned by getPlan.
	 */
	public void setPlan(String advice) {
		this.plan = advice;
	}

	@Persisted
	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public void setDoctor(User doctor) {
		this.doctor = doctor;
	}

	@Persisted
	public User getDoctor() {
		return doctor;
	}

	public String getChiefComplaint() {
		return chiefComplaint;
	}

	public void setChiefComplaint(String chiefComplaint) {
		this.chiefComplaint = chiefComplaint;
	}

	@Persisted
	public PatientMedicalHx getCollectedMedicalHistory() {
		return collectedMedicalHistory;
	}

	public void setCollectedMedicalHistory(
			PatientMedicalHx collectedMedicalHistory) {
		this.collectedMedicalHistory = collectedMedicalHistory;
	}

	@Persisted
	public Prescription getPrescription() {
		return prescription;
	}

	public void setPrescription(Prescription prescription) {
		this.prescription = prescription;
	}

	public String getDiseaseCode() {
		return diseaseCode;
	}

	public void setDiseaseCode(String diseaseCode) {
		this.diseaseCode = diseaseCode;
	}

	@Persisted
	public Appointment getFollowUpAppointment() {
		return followUpAppointment;
	}

	public void setFollowUpAppointment(Appointment followUpAppointment) {
		this.followUpAppointment = followUpAppointment;
	}

	public List<SpecifiedMedicalValueSchema> getSpecMedicalValueSchemas() {
		return specMedicalValueSchemas;
	}

	public void setSpecMedicalValueSchemas(
			List<SpecifiedMedicalValueSchema> specMedicalValueSchemas) {
		this.specMedicalValueSchemas = specMedicalValueSchemas;
	}

	public List<ProcedureResult> getProcedureResults() {
		return procedureResults;
	}

	public void setProcedureResults(List<ProcedureResult> procedureResults) {
		this.procedureResults = procedureResults;
	}

	@Persisted
	public MedicalSessionGroup getGroup() {
		return group;
	}

	public void setGroup(MedicalSessionGroup group) {
		this.group = group;
	}

	public String getDiagnosisTemplateCode() {
		return diagnosisTemplateCode;
	}

	public void setDiagnosisTemplateCode(String diagnosisTemplateCode) {
		this.diagnosisTemplateCode = diagnosisTemplateCode;
	}

	public String getOtherDiagnosis() {
		return otherDiagnosis;
	}

	public void setOtherDiagnosis(String otherDiagnosis) {
		this.otherDiagnosis = otherDiagnosis;
	}
}
