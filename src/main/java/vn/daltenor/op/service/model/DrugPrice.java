/*
 * A PaymentPrice tied to a drug product by its integer id.
 */
package vn.daltenor.op.service.model;

public class DrugPrice extends PaymentPrice {
	private int drugProductId;

	public int getDrugProductId() {
		return drugProductId;
	}

	public void setDrugProductId(int drugProductId) {
		this.drugProductId = drugProductId;
	}

}
