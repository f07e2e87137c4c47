/*
 * Direction of an extra payment item: increase or decrease.
 */
package vn.daltenor.op.service.model;

public enum ExtraPaymentItemType {
	Increase, Decrease;
}
