/*
 * Extends the coded base with the unit a product is dispensed in, and ties equality and hashing to
 * the inherited int id alone, so code, name and unit play no part in either.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

/**
 * A drug that can be prescribed, dispensed in its encapsulation unit. Two products are the same
 * when their ids are, whichever call loaded them.
 */
public class DrugProduct extends BaseCodedModelObject {
	private static final long serialVersionUID = 1L;

	private Unit encapsulationUnit;

	public Unit getEncapsulationUnit() {
		return encapsulationUnit;
	}

	public void setEncapsulationUnit(Unit encapsulationUnit) {
		this.encapsulationUnit = encapsulationUnit;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing ids with == is exact because getId returns a primitive int; two unsaved
		// products, both with id 0, count as equal.
		return obj instanceof DrugProduct && ((DrugProduct) obj).getId() == getId();
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which keeps hashCode consistent with equals.
		return getId();
	}
}
