/*
 * Holds a label, a criteria class, and name–value pairs for setting properties on new instances.
 */
package vn.daltenor.op.querybuilder;

/**
 * A criterion a model offers: its label, its criteria class and the bean properties that set a
 * new one up.
 */
public class Registration {
	private String label;
	private Class<?> criteriaClass;
	private Property[] properties;

	/**
	 * The varargs give an empty array when no properties are passed.
	 */
	public Registration(String label, Class<?> criteriaClass, Property... properties) {
		this.label = label;
		this.criteriaClass = criteriaClass;
		this.properties = properties;
	}

	public static class Property {
		private String name;
		private Object value;

		public Property(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}
}
