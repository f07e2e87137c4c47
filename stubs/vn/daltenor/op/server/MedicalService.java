package vn.daltenor.op.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.CalculatedMedicalValue;
import vn.daltenor.op.service.model.CalculatedValueStatus;
import vn.daltenor.op.service.model.CalculationSpecification;
import vn.daltenor.op.service.model.CurrentIllness;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.FamilyMemberIllness;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.MedicalValueStatus;
import vn.daltenor.op.service.model.PastMajorIllness;
import vn.daltenor.op.service.model.PastSurgery;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.op.service.model.PatientMedicalHx;
import vn.daltenor.op.service.model.Prescription;
import vn.daltenor.op.service.model.PrescriptionItem;
import vn.daltenor.op.service.model.VitalSignal;
import vn.daltenor.rio.service.exception.BusinessException;

/**
 * The stand-in server's IMedicalService calls. Arguments mean what the app sends, where that
 * differs from the interface's parameter names: the remove calls get the value's code,
 * updateTreatmentPlan the plan's text, updatePatientMedicalHx a template code and
 * updatePatientMedicalHxIllness the illness class's name.
 */
public class MedicalService {
	private final PracticeServer server;
	private final PracticeData data;

	MedicalService(PracticeServer server) {
		this.server = server;
		this.data = server.getData();
	}

	private MedicalSession session(int id) {
		MedicalSession session = PracticeData.find(data.sessions, id);
		if (session == null) {
			throw new BusinessException("Không tìm thấy phiên khám " + id);
		}
		return session;
	}

	public void updateMedicalSessionInfo(int medicalSessionId, String administrationNote, String chiefComplaint,
			String diagnosis, String otherDiagnosis, String diseaseCode, String diagnosisTemplateCode) {
		MedicalSession session = session(medicalSessionId);
		session.setAdministrationNote(administrationNote);
		session.setChiefComplaint(chiefComplaint);
		session.setDiagnosis(diagnosis);
		session.setOtherDiagnosis(otherDiagnosis);
		session.setDiseaseCode(diseaseCode);
		session.setDiagnosisTemplateCode(diagnosisTemplateCode);
		server.changed(MedicalSession.class, medicalSessionId);
	}

	/**
	 * Replaces the session's vital signs of the same codes, and adds the others.
	 */
	public void updateVitalSignals(int medicalSessionId, List<VitalSignal> vitalSignals) {
		MedicalSession session = session(medicalSessionId);
		for (VitalSignal value : vitalSignals) {
			remove(session.getVitalSignals(), value.getCode());
			data.keep(session, value);
			session.getVitalSignals().add(value);
		}
		server.changed(MedicalSession.class, medicalSessionId);
	}

	public void removeVitalSignal(int medicalSessionId, String code) {
		MedicalSession session = session(medicalSessionId);
		remove(session.getVitalSignals(), code);
		server.changed(MedicalSession.class, medicalSessionId);
	}

	/**
	 * The list is the session's whole set of lab values.
	 */
	public void updateLabValues(int medicalSessionId, List<LabValue> labValues) {
		MedicalSession session = session(medicalSessionId);
		for (LabValue value : labValues) {
			data.keep(session, value);
		}
		session.setLabValues(new ArrayList<LabValue>(labValues));
		server.changed(MedicalSession.class, medicalSessionId);
	}

	/**
	 * Keeps the lab value's entry, without its value.
	 */
	public void removeLabValueValue(int medicalSessionId, String code) {
		MedicalSession session = session(medicalSessionId);
		for (LabValue value : session.getLabValues()) {
			if (value.getCode().equals(code)) {
				value.setStatus(MedicalValueStatus.New);
				value.setNumberValue(0);
				value.setStringValue(null);
				value.setEnumValue(null);
				value.setMemoValue(null);
			}
		}
		server.changed(MedicalSession.class, medicalSessionId);
	}

	public void removeLabValue(int medicalSessionId, String code) {
		MedicalSession session = session(medicalSessionId);
		remove(session.getLabValues(), code);
		server.changed(MedicalSession.class, medicalSessionId);
	}

	private static void remove(List<? extends BaseMedicalValue> values, String code) {
		for (Iterator<? extends BaseMedicalValue> it = values.iterator(); it.hasNext();) {
			if (it.next().getCode().equals(code)) {
				it.remove();
			}
		}
	}

	/**
	 * Runs each calculation's script with the session's provided values as variables named by
	 * their codes. A script that reads a value the session lacks gives InsufficientInputs.
	 */
	public List<CalculatedMedicalValue> getCalculatedValues(int medicalSessionId) {
		MedicalSession session = session(medicalSessionId);
		List<CalculatedMedicalValue> results = new ArrayList<CalculatedMedicalValue>();
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			for (CalculationSpecification spec : data.calculations) {
				Scriptable scope = cx.initStandardObjects();
				List<BaseMedicalValue> values = new ArrayList<BaseMedicalValue>(session.getVitalSignals());
				values.addAll(session.getLabValues());
				for (BaseMedicalValue value : values) {
					if (value.getStatus() == MedicalValueStatus.ValueProvided) {
						ScriptableObject.putProperty(scope, value.getCode(), value.getNumberValue());
					}
				}
				CalculatedMedicalValue result = new CalculatedMedicalValue();
				result.setCode(spec.getKey());
				result.setName(spec.getDisplayName());
				try {
					double number = Context.toNumber(cx.evaluateString(scope, spec.getScript(), spec.getKey(), 1, null));
					if (Double.isNaN(number) || Double.isInfinite(number)) {
						result.setCalculationStatus(CalculatedValueStatus.Failed);
					} else {
						result.setNumberValue(number);
						result.setStringValue(FormatUtil.removeZeroSign(String.format("%.2f", number)));
						result.setStatus(MedicalValueStatus.ValueProvided);
						result.setCalculationStatus(CalculatedValueStatus.Calculated);
					}
				} catch (EcmaError e) {
					result.setCalculationStatus("ReferenceError".equals(e.getName()) ? CalculatedValueStatus.InsufficientInputs
							: CalculatedValueStatus.Failed);
				}
				results.add(result);
			}
		} finally {
			Context.exit();
		}
		return results;
	}

	/**
	 * Sets the plan's text and the session's whole prescription.
	 */
	public void updateTreatmentPlan(int medicalSessionId, String plan, Prescription prescription) {
		MedicalSession session = session(medicalSessionId);
		session.setPlan(plan);
		if (prescription != null) {
			if (prescription.getId() <= 0) {
				prescription.setId(data.nextId());
			}
			data.ensureIds(prescription.getItems());
			for (PrescriptionItem item : prescription.getItems()) {
				item.setPrescription(prescription);
				item.setDrug(PracticeData.find(data.drugs, item.getDrug().getId()));
			}
		}
		session.setPrescription(prescription);
		server.changed(MedicalSession.class, medicalSessionId);
	}

	public List<MedicalSession> getMedicalSessionWithPrescriptions(int patientId) {
		List<MedicalSession> sessions = new ArrayList<MedicalSession>();
		for (MedicalSession session : data.sessions) {
			if (session.getPatient().getId() == patientId && session.getPrescription() != null
					&& !session.getPrescription().getItems().isEmpty()) {
				sessions.add(session);
			}
		}
		PatientService.newestFirst(sessions);
		return sessions;
	}

	/**
	 * The patient's history, made empty on first use.
	 */
	public PatientMedicalHx getPatientMedicalHx(int patientId) {
		for (PatientMedicalHx history : data.histories) {
			if (history.getPatient().getId() == patientId) {
				return history;
			}
		}
		PatientMedicalHx history = new PatientMedicalHx();
		history.setId(data.nextId());
		history.setPatient(PracticeData.find(data.patients, patientId));
		history.setPastMajorIllnesses(new ArrayList<PastMajorIllness>());
		history.setPastSurgeryOperation(new ArrayList<PastSurgery>());
		history.setCurrentIllnesses(new ArrayList<CurrentIllness>());
		history.setFamilyMemberIllnesses(new ArrayList<FamilyMemberIllness>());
		data.histories.add(history);
		return history;
	}

	public void updatePatientMedicalHx(int patientId, String otherInfo, String otherInfoTemplateCode) {
		PatientMedicalHx history = getPatientMedicalHx(patientId);
		history.setOtherInfo(otherInfo);
		history.setOtherInfoTemplateCode(otherInfoTemplateCode);
		server.changed(Patient.class, patientId);
	}

	static List<List<? extends Illness>> illnessLists(PatientMedicalHx history) {
		return Arrays.<List<? extends Illness>> asList(history.getPastMajorIllnesses(), history.getPastSurgeryOperation(),
				history.getCurrentIllnesses(), history.getFamilyMemberIllnesses());
	}

	/**
	 * Replaces the history's whole list of the illnesses of that class.
	 */
	@SuppressWarnings("unchecked")
	public void updatePatientMedicalHxIllness(int id, List<? extends Illness> illnesses, String illnessClass) {
		PatientMedicalHx history = PracticeData.find(data.histories, id);
		if (history == null) {
			throw new BusinessException("Không tìm thấy tiền sử bệnh " + id);
		}
		data.ensureIds(illnesses);
		for (Illness illness : illnesses) {
			illness.setPatientMedicalHx(history);
		}
		List<?> list = new ArrayList<Illness>(illnesses);
		if (PastMajorIllness.class.getName().equals(illnessClass)) {
			history.setPastMajorIllnesses((List<PastMajorIllness>) list);
		} else if (PastSurgery.class.getName().equals(illnessClass)) {
			history.setPastSurgeryOperation((List<PastSurgery>) list);
		} else if (CurrentIllness.class.getName().equals(illnessClass)) {
			history.setCurrentIllnesses((List<CurrentIllness>) list);
		} else if (FamilyMemberIllness.class.getName().equals(illnessClass)) {
			history.setFamilyMemberIllnesses((List<FamilyMemberIllness>) list);
		} else {
			throw new BusinessException("Không rõ loại bệnh " + illnessClass);
		}
		server.changed(Patient.class, history.getPatient().getId());
	}

	public List<Disease> getAllCodedDiseases() {
		return data.diseases;
	}

	public List<MedicalValueSchema> getAllSchema() {
		return data.schemas;
	}

	public List<Allergy> getAllAllergies() {
		return data.allergies;
	}

	public List<CalculationSpecification> getAllCalculationSpecifications() {
		return data.calculations;
	}

	public int addAllergy(Allergy allergy) {
		allergy.setId(data.nextId());
		allergy.setCode("DU" + allergy.getId());
		data.allergies.add(allergy);
		return allergy.getId();
	}

	public Allergy getAllergyById(int allergyId) {
		return PracticeData.find(data.allergies, allergyId);
	}

	/**
	 * The list is the patient's whole set of allergies, known by their ids.
	 */
	public void updatePatientAllergies(int patientId, List<Allergy> allergies) {
		Patient patient = PracticeData.find(data.patients, patientId);
		patient.getAllergies().clear();
		for (Allergy allergy : allergies) {
			patient.getAllergies().add(getAllergyById(allergy.getId()));
		}
		server.changed(Patient.class, patientId);
	}

	public List<DrugProduct> findDrugProducts(String query, int limit) {
		List<DrugProduct> found = new ArrayList<DrugProduct>();
		for (DrugProduct drug : data.drugs) {
			if (found.size() < limit && PracticeData.contains(drug.getName(), query)) {
				found.add(drug);
			}
		}
		return found;
	}
}
