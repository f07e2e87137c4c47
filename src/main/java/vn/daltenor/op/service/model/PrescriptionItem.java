/*
 * One line of a prescription: a drug product, a quantity and a guide text, with a back-reference
 * to the owning prescription.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;

public class PrescriptionItem extends BaseModelObject {
	
	private Prescription prescription;
	/**
	 * A float that defaults to 0.
	 */
	private float quantity;
	private String guide;
	private DrugProduct drug;

	@TransportationIgnored
	public Prescription getPrescription() {
		return prescription;
	}

	public void setPrescription(Prescription prescription) {
		this.prescription = prescription;
	}

	public float getQuantity() {
		return quantity;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	@Persisted
	public DrugProduct getDrug() {
		return drug;
	}

	public void setDrug(DrugProduct drug) {
		this.drug = drug;
	}
	
	/**
	 * Shows the drug's name when a drug is set, and otherwise falls back to the inherited
	 * toString.
	 */
	@Override
	public String toString() {
		return this.drug != null ? this.drug.getName() : super.toString();
	}

}
