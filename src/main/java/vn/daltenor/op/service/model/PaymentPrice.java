/*
 * Adds no fields to BaseModelObject, so a price is identified only by its inherited int id.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A price the payment service charges.
 */
public class PaymentPrice extends BaseModelObject {
	private static final long serialVersionUID = 1L;
}
