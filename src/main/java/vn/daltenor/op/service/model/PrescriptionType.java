/*
 * Two prescription kinds: Template and Other.
 */
package vn.daltenor.op.service.model;

public enum PrescriptionType {
	Template, Other
}
