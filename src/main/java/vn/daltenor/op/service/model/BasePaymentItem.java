/*
 * A model object with a name, price and quantity, all read-only here.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A named line of a payment: its price and quantity.
 */
public class BasePaymentItem extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Price and quantity are floats, so a quantity may be fractional.
	 */
	private float price;
	private float quantity;

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public float getQuantity() {
		return quantity;
	}
}
