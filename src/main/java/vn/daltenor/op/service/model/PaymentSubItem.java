/*
 * A breakdown entry of a PaymentItem, holding a back-reference to it whose getter is marked
 * @TransportationIgnored.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.commons.data.annotation.TransportationIgnored;

public class PaymentSubItem extends BasePaymentItem {
	private PaymentItem paymentItem;

	@TransportationIgnored
	public PaymentItem getPaymentItem() {
		return paymentItem;
	}

	public void setPaymentItem(PaymentItem paymentItem) {
		this.paymentItem = paymentItem;
	}

}
