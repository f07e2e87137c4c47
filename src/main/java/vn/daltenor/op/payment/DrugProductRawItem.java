/*
 * Drug product that carries a price, which stays -1 until setPrice is called.
 */
package vn.daltenor.op.payment;

import vn.daltenor.op.service.model.DrugProduct;

public class DrugProductRawItem extends DrugProduct {
	private float price = -1;

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
