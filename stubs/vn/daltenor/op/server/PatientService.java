package vn.daltenor.op.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalSessionGroup;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.rio.service.exception.BusinessException;

/**
 * The stand-in server's IPatientService calls.
 */
public class PatientService {
	private final PracticeServer server;

	PatientService(PracticeServer server) {
		this.server = server;
	}

	public MedicalSession getMedicalSessionById(int medicalSessionId) {
		return PracticeData.find(server.getData().sessions, medicalSessionId);
	}

	public Patient getPatientById(int id) {
		return PracticeData.find(server.getData().patients, id);
	}

	/**
	 * Keeps the fields the patient screen edits; the code, photo and allergies stay as stored, and
	 * so does the date of birth when none is sent.
	 */
	public void updatePatient(Patient patient) {
		Patient stored = getPatientById(patient.getId());
		if (stored == null) {
			throw new BusinessException("Không tìm thấy bệnh nhân " + patient.getId());
		}
		stored.setGivenName(patient.getGivenName());
		stored.setFamilyName(patient.getFamilyName());
		stored.setStreetAddress(patient.getStreetAddress());
		stored.setPlace(patient.getPlace());
		if (patient.getDob() != null) {
			stored.setDob(patient.getDob());
		}
		stored.setGender(patient.getGender());
		stored.setMaritalStatus(patient.getMaritalStatus());
		stored.setOccupation(patient.getOccupation());
		stored.setContactInfo(patient.getContactInfo());
		stored.setAdministrationNote(patient.getAdministrationNote());
		server.changed(Patient.class, stored.getId());
	}

	/**
	 * The sessions whose patient and doctor match every filter given (null, or -1 for the doctor,
	 * means any), newest first, from row firstResult on. The second argument is the address text
	 * the search screen sends.
	 */
	public PaginatedResult<MedicalSession> searchMedicalSessionsWithDOB(String query, String address, Gender gender,
			Date dobFrom, Date dobTo, Date theFromDate, Date theToDate, int doctorId, int firstResult, int maxResults) {
		List<MedicalSession> found = new ArrayList<MedicalSession>();
		for (MedicalSession session : server.getData().sessions) {
			Patient patient = session.getPatient();
			if ((PracticeData.contains(patient.getFullName(), query) || PracticeData.contains(patient.getCode(), query))
					&& PracticeData.contains(patient.getFullAddress(), address)
					&& (gender == null || gender == patient.getGender())
					&& within(patient.getDob(), dobFrom, dobTo)
					&& within(session.getStartTime(), theFromDate, theToDate)
					&& (doctorId == -1 || session.getDoctor().getId() == doctorId)) {
				found.add(session);
			}
		}
		newestFirst(found);
		PaginatedResult<MedicalSession> page = new PaginatedResult<MedicalSession>();
		page.setTotalItems(found.size());
		page.setResults(new ArrayList<MedicalSession>(
				found.subList(Math.min(firstResult, found.size()), Math.min(firstResult + maxResults, found.size()))));
		return page;
	}

	private static boolean within(Date date, Date from, Date to) {
		return (from == null || (date != null && !date.before(from))) && (to == null || (date != null && !date.after(to)));
	}

	static void newestFirst(List<MedicalSession> sessions) {
		sessions.sort(Comparator.comparing(MedicalSession::getStartTime).reversed());
	}

	public List<MedicalSessionGroup> getAllMedicalSessionGroupsOfPatient(int patientId) {
		List<MedicalSessionGroup> groups = new ArrayList<MedicalSessionGroup>();
		for (MedicalSessionGroup group : server.getData().groups) {
			if (group.getPatient().getId() == patientId) {
				groups.add(group);
			}
		}
		return groups;
	}

	public List<MedicalSession> getAllMedicalSessionsOfPatient(int patientId) {
		List<MedicalSession> sessions = new ArrayList<MedicalSession>();
		for (MedicalSession session : server.getData().sessions) {
			if (session.getPatient().getId() == patientId) {
				sessions.add(session);
			}
		}
		newestFirst(sessions);
		return sessions;
	}
}
