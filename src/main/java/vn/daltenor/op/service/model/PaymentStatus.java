/*
 * Payment states; Free items are left out of every Payment sum.
 */
package vn.daltenor.op.service.model;

public enum PaymentStatus {
	NotPaid, Paid, Free, 
}
