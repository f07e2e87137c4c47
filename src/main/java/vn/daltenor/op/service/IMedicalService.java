/*
 * Clinical record operations centred on an int medical session id: vital signals, lab values,
 * procedure results and treatment plans are attached to or removed from a session. Patient-level
 * history, allergies and chronic diseases are keyed by patient id instead. The interface also
 * exposes the catalogues these records reference, such as units, value schemas, calculation
 * specifications, drug products and diseases, plus DICOM data linked to sessions and medical
 * values.
 */
package vn.daltenor.op.service;

import java.util.List;

import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.CalculatedMedicalValue;
import vn.daltenor.op.service.model.CalculationSpecification;
import vn.daltenor.op.service.model.ChronicDisease;
import vn.daltenor.op.service.model.DICOMData;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.PatientMedicalHx;
import vn.daltenor.op.service.model.PatientMedicalSummary;
import vn.daltenor.op.service.model.Prescription;
import vn.daltenor.op.service.model.ProcedureResult;
import vn.daltenor.op.service.model.SpecifiedMedicalValueSchema;
import vn.daltenor.op.service.model.Unit;
import vn.daltenor.op.service.model.VitalSignal;
import vn.daltenor.remoting.annotation.Meta;

public interface IMedicalService {
	/**
	 * Measurements arrive as raw Strings, so the signature enforces no numeric format or unit.
	 */
	void updateMedicalSessionInfo(int medicalSessionId, String height, String weight, String armSpan, String bp, String bt, String other);
	
	void fullSetup();
	
	/**
	 * Marked deprecated, so callers get compiler warnings; the per-item updateVitalSignal is
	 * declared right after it.
	 */
	@Deprecated
	void updateVitalSignals(@Meta(name="medicalSessionId") int medicalSessionId, List<VitalSignal> vitalSignals);
	
	void updateVitalSignal(int medicalSessionId, VitalSignal vitalSignal);
	
	/**
	 * Deprecated like the bulk vital signal update; addLabValue and updateLabValue handle one
	 * LabValue at a time.
	 */
	@Deprecated
	void updateLabValues(@Meta(name="medicalSessionId") int medicalSessionId, List<LabValue> labValues);
	
	LabValue addLabValue(@Meta(name="medicalSessionId") int medicalSessionId, LabValue labValue);
	
	void updateLabValue(LabValue labValue);
	
	void updateTreatmentPlan(@Meta(name="medicalSessionId") int medicalSessionId, String treatmentPlanId, Prescription prescription);

	void updateProcedureResults(@Meta(name="medicalSessionId") int medicalSessionId, List<ProcedureResult> procedureResults);
	/**
	 * Unlike the list update above, this adds a single result and returns an int.
	 */
	int addProcedureResults(@Meta(name="medicalSessionId") int medicalSessionId, ProcedureResult procedureResult);
	
	List<MedicalSession> getMedicalSessionWithPrescriptions(int patientId);
	
	BaseMedicalValue getLabValue(int labValueId);
	
	List<CalculatedMedicalValue> getCalculatedValues(int medicalSessionId);
	
	PatientMedicalSummary createPatientMedicalSummary(int patientId);
	
	PatientMedicalHx getPatientMedicalHx(int patientId);
	void updatePatientMedicalHx(int patientId, String value, String mhId);
	
	int totalMedicalSession();
	
	List<CalculationSpecification> getAllCalculationSpecifications();
	
	List<Unit> getAllUnits();
	List<MedicalValueSchema> getAllSchema();
	int addMedicalValueSchema(MedicalValueSchema schema);
	/**
	 * Takes the old id separately from the schema, so the replacement may carry a different id;
	 * updateDrugProduct follows the same pattern.
	 */
	void updateMedicalValueSchema(int oldId, MedicalValueSchema schema);
	
	List<SpecifiedMedicalValueSchema> getAllSpecifiedMedicalValuesSchema();
	SpecifiedMedicalValueSchema getSpecifiedMedicalValueSchemaById(int specifiedSchemaId);
	int createSpecifiedMedicalValueSchema(SpecifiedMedicalValueSchema specifiedMedicalValue);
	void updateSpecifiedMedicalValueSchema(SpecifiedMedicalValueSchema specifiedMedicalValue);
	void deleteSpecifiedMedicalValueSchema(int specifiedSchemaId);
	void removeMedicalSessionSpec(int medicalSessionId);
	
	void removeVitalSignal(int medicalSessionId, String vitalSignalId);
	/**
	 * Both this and removeLabValueValue take the same session id and String lab value id, so only
	 * the method name tells them apart; procedure results repeat this pairing below.
	 */
	void removeLabValue(@Meta(name="medicalSessionId") int medicalSessionId, String labValueId);
	void removeLabValueValue(@Meta(name="medicalSessionId") int medicalSessionId, String labValueId);
	
	void removeProcedureResult(@Meta(name="medicalSessionId") int medicalSessionId, String procedureResultId);
	void removeProcedureResultValue(@Meta(name="medicalSessionId") int medicalSessionId, String procedureResultId);
	
	void addDICOMData(DICOMData dicomData, int partnerId, int medicalSessionId);
	List<DICOMData> getOtherDICOMDataOfPatient(int patientId, int medicalSessionId);
	List<DICOMData> getDICOMDataByMedicalValueId(int medicalValueId);
	
	/**
	 * Templates reuse the Prescription model that updateTreatmentPlan takes, and creation returns
	 * an int.
	 */
	int createPrescriptionTemplate(Prescription prescription);
	void deletePrescriptionTemplate(int prescriptionId);
	List<Prescription> searchPrescriptionTemplates(String query);

	List<DrugProduct> findDrugProducts(String query, int limit);
	List<DrugProduct> getAllDrugProduct();
	
	List<Disease> getAllCodedDiseases();
	List<ChronicDisease> getAllChronicDiseases();
	
	List<Allergy> getAllAllergies();
	int addAllergy(Allergy allergy);
	int updateAllergy(Allergy allergy);
	Allergy getAllergyById(int allergyId);
	
	void updatePatientAllergies(int patientId, List<Allergy> allergies);
	void updatePatientChronicDiseases(int patientId, List<ChronicDisease> chronicDiseases);
	
	int addDrugProduct(DrugProduct drugProduct);
	void updateDrugProduct(int oldId, DrugProduct drugproduct);
	
	/**
	 * The bounded wildcard lets one method accept a list of any Illness subtype, though it cannot
	 * add new elements to that list; updateDate is a String, not a Date.
	 */
	void updatePatientMedicalHxIllness(int id, List<? extends Illness> illnesses, String updateDate);
	
	/**
	 * Resolves a session from an appointment id, linking these records to appointment data.
	 */
	MedicalSession getMedicalSessionHasFollowupAppointment(int appointmentId);
}
