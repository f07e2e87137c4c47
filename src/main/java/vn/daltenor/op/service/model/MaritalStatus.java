/*
 * Lists marital status values: single, married or unspecified.
 */
package vn.daltenor.op.service.model;

public enum MaritalStatus {
	Single, Married, Unspecified;
}
