/*
 * Pairs a name with an untyped value; callers pass several as varargs, and findParameterValue
 * looks one up by name.
 */
package vn.daltenor.openpractice.parameter;

/**
 * A named setting handed to a storage handler.
 */
public class Parameter {
	private String name;
	private Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The value of the first parameter with that name, or null when none has it.
	 */
	public static Object findParameterValue(String name, Parameter... parameters) {
		if (parameters != null) {
			for (Parameter parameter : parameters) {
				// Null entries are skipped, and a null lookup name matches nothing, since
				// equals(null) is false.
				if (parameter != null && parameter.name.equals(name)) {
					return parameter.value;
				}
			}
		}
		// Also reached when parameters is null or empty, so to the caller a missing name looks the
		// same as a stored null value.
		return null;
	}
}
