/*
 * One ingredient line of a drug product: the generic material it refers to, a name, and an amount
 * with its unit, linked back to the product that contains it.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;

public class DrugContentItem extends BaseModelObject {
	private DrugGenericMaterial genericMaterial;

	/**
	 * A float amount whose meaning depends on the separate unit string; nothing here ties the two
	 * together or checks them.
	 */
	private float amount;
	private String unit;
	private String name;

	private DrugProduct drugProduct;

	@Persisted
	public DrugGenericMaterial getGenericMaterial() {
		return genericMaterial;
	}

	public void setGenericMaterial(DrugGenericMaterial genericMaterial) {
		this.genericMaterial = genericMaterial;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@TransportationIgnored
	public DrugProduct getDrugProduct() {
		return drugProduct;
	}

	public void setDrugProduct(DrugProduct drugProduct) {
		this.drugProduct = drugProduct;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
