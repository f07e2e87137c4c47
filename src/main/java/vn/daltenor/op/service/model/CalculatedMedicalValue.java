/*
 * A medical value that also records how its calculation turned out.
 */
package vn.daltenor.op.service.model;

public class CalculatedMedicalValue extends BaseMedicalValue {

	private CalculatedValueStatus calculationStatus;
	
	public CalculatedValueStatus getCalculationStatus() {
		return calculationStatus;
	}

	public void setCalculationStatus(CalculatedValueStatus value) {
		this.calculationStatus = value;
	}

	/**
	 * Returns the string value, which is null until one is set.
	 */
	@Override
	public String toString() {
		return getStringValue();
	}
}
