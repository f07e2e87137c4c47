/*
 * Outcomes of a value calculation: done, failed, or lacking inputs.
 */
package vn.daltenor.op.service.model;

public enum CalculatedValueStatus {
	Calculated, Failed, InsufficientInputs;
}
