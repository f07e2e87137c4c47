/*
 * A serializable statistics value that currently holds no fields.
 */
package vn.daltenor.op.payment;

import java.io.Serializable;

/**
 * The totals of IPaymentService.doPaymentStat.
 */
public class PaymentStatResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
