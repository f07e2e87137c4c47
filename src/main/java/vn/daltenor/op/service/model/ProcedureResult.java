/*
 * A BaseMedicalValue with no fields of its own; MedicalSession lists them.
 */
package vn.daltenor.op.service.model;

public class ProcedureResult extends BaseMedicalValue {
	
	
}
