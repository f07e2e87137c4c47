/*
 * A model object holding a key, display name, unit, hint and script. getAsSchema copies them into
 * a new number-typed MedicalValueSchema, so the calculated value can be handled like any other
 * schema.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A value the server computes for a medical session from the session's other values. Its key is
 * the code of the CalculatedMedicalValue it gives, and its script, in JavaScript, reads the
 * session's values by their codes.
 */
public class CalculationSpecification extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The key also becomes the schema's code in getAsSchema.
	 */
	private String key;
	private String displayName;
	private String unit;
	private String hint;
	private String script;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * The calculated value seen as a number schema, so that it is named, formatted and hinted as
	 * the schemas are.
	 */
	public MedicalValueSchema getAsSchema() {
		// A new schema is built on every call, so changes to the returned one do not reach this
		// specification.
		MedicalValueSchema schema = new MedicalValueSchema();
		schema.setCode(key);
		schema.setName(displayName);
		// The type is always Number, whatever the script returns.
		schema.setType(ValueType.Number);
		schema.setUnit(unit);
		schema.setHint(hint);
		return schema;
	}
}
