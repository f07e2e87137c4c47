/*
 * Kinds of charge a PaymentItem's type field can name.
 */
package vn.daltenor.op.service.model;

public enum PaymentType {
	MedicalSession, MedicalValue, LabValue, Procedure, Drug, Extra
}
