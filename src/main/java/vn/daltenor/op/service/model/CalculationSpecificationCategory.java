/*
 * Has one constant, the only category a calculation specification can have.
 */
package vn.daltenor.op.service.model;

public enum CalculationSpecificationCategory {
	SessionMedicalValue;
}
