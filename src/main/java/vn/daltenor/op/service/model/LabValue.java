package vn.daltenor.op.service.model;

public class LabValue extends BaseMedicalValue {
	
	public LabValue() {
		super();
	}

	/**
	 * Fills both number and string forms, using Double's text, so 5 becomes "5.0"; the string-only
	 * constructor leaves the number at 0.0.
	 */
	public LabValue(String code, double value) {
		this.setCode(code);
		this.setNumberValue(value);
		this.setStringValue("" + value);
	}

	public LabValue(String code, String value) {
		this.setCode(code);
		this.setStringValue(value);
	}

}
