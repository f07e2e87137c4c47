/*
 * Medical value schema that carries a price, which stays -1 until setPrice is called.
 */
package vn.daltenor.op.payment;

import vn.daltenor.op.service.model.MedicalValueSchema;

public class MedicalValueSchemRawItem extends MedicalValueSchema {
	private float price = -1;

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
