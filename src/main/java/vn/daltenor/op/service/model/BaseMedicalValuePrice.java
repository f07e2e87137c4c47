/*
 * A PaymentPrice tied to a medical value schema by its code string rather than by an object
 * reference.
 */
package vn.daltenor.op.service.model;

public class BaseMedicalValuePrice extends PaymentPrice {
	private String medicalValueSchemaCode;

	public String getMedicalValueSchemaCode() {
		return medicalValueSchemaCode;
	}

	public void setMedicalValueSchemaCode(String medicalValueSchemaCode) {
		this.medicalValueSchemaCode = medicalValueSchemaCode;
	}

}
