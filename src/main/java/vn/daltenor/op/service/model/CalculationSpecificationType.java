/*
 * Has one constant, JavaScript, the only kind of calculation specification.
 */
package vn.daltenor.op.service.model;

public enum CalculationSpecificationType {
	JavaScript;
}
