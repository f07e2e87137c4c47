/*
 * Keeps a patient's last prescription and a list of important medical values, with a lookup of one
 * value by its code.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.rio.service.model.BaseModelObject;

public class PatientMedicalSummary extends BaseModelObject {
	private Prescription lastPrescription;
	private List<BaseMedicalValue> importantValues = new ArrayList<BaseMedicalValue>();
	
	@Persisted
	public List<BaseMedicalValue> getImportantValues() {
		return importantValues;
	}
	
	public void setImportantValues(List<BaseMedicalValue> importantValues) {
		this.importantValues = importantValues;
	}

	@Persisted
	public Prescription getLastPrescription() {
		return lastPrescription;
	}
	
	public void setLastPrescription(Prescription lastPrescription) {
		this.lastPrescription = lastPrescription;
	}
	
	/**
	 * Returns the first value whose code equals the argument, or null when none matches or the
	 * list is null or empty. Code must be non-null once the list has entries, since code.equals is
	 * called on it.
	 */
	public BaseMedicalValue getValueByCode(String code) {
		if (this.importantValues == null || this.importantValues.isEmpty()) {
			return null;
		}
		
		for (BaseMedicalValue value : this.importantValues) {
			if (code.equals(value.getCode())) return value;
		}
		
		return null;
	}
}
