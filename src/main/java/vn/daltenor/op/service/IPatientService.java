/*
 * Handles patients and medical sessions: creating sessions for new or existing patients, paged
 * searches over sessions and patients, grouping sessions under a parent session, and reading or
 * deleting patients and sessions by id or code. Both session creation methods return an int. The
 * lookup, grouping and delete methods take session ids as ints.
 */
package vn.daltenor.op.service;

import java.util.Date;
import java.util.List;

import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalSessionGroup;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.remoting.annotation.Meta;

public interface IPatientService {
	/**
	 * Grouping takes the child list first and the parent second, while ungroupMedicalSessions
	 * reverses that order, so argument positions need care.
	 */
	void groupMedicalSessions(List<Integer> medicalSessionIds, int parentMedicalSessionId);
	void ungroupMedicalSessions(int parentMedicalSessionId, List<Integer> medicalSessionIds, boolean ungroupAll);

	List<MedicalSessionGroup> getAllMedicalSessionGroupsOfPatient(int patientId);

	MedicalSessionGroup createMedicalSessionGroup(int parentMedicalSessionId, MedicalSessionGroup medicalSessionGroup);

	void updateMedicalSessionGroup(MedicalSessionGroup medicalSessionGroup);

	/**
	 * Paging uses firstResult and maxResults; doctorId and doctorTeamId are plain ints with no
	 * optional marker in the signature.
	 */
	PaginatedResult<MedicalSession> searchMedicalSessions(String query, String accountNumber, Gender gender, int doctorId, int doctorTeamId, Date theDate, int firstResult, int maxResults);
	
	PaginatedResult<MedicalSession> searchMedicalSessionsWithDOB(String query, String accountNumber, Gender gender, Date dobFrom, Date dobTo, Date theFromDate, Date theToDate, int doctorId, int firstResult, int maxResults);
	
	PaginatedResult<Patient> searchPatient(String criterial, Gender gender, String phone, String address, int startIndex, int maxResults);
	
	/**
	 * The Meta annotation names the returned int medicalSessionId; the new-patient variant below
	 * carries no such annotation.
	 */
	@Meta(returnValueName="medicalSessionId")
	int newMedicalSessionForExistingPatient(int patientId, int doctorId, String workingNumber, String receptionPara, Date apmDate, int apmTime1, int apmTime2);
	
	int newMedicalSessionForNewPatient(Patient patient, int doctorId, String workingNumber, String receptionPara, Date apmDate, int apmTime1, int apmTime2);
	
	Patient getPatientById(int id);
	
	MedicalSession getMedicalSessionById(int medicalSessionId);
	
	void updatePatient(Patient patient);
	
	void updatePatientPhotoId(int patientId);
	
	List<MedicalSession> getAllMedicalSessionsOfPatient(int patientId);
	
	List<BaseMedicalValue> getAllMedicalValueOfPatient(int patientId, String medicalValueType, Date fromDate);
	
	void deletePatient(int patientId);

	int totalPatient();

	void deleteMedicalSession(int id);
	
	Patient getPatientByCode(String patientCode);
}
