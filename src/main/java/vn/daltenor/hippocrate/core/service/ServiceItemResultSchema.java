/*
 * Describes how a service item's result is entered: a hint, unit, value type, allowed enum values,
 * template and value names. For MultiValues results, several named values with their units are
 * packed into two strings joined by MULTI_VALUE_DELIM. setValueSchemas writes valueNames and unit,
 * and getValueSchemas splits them back into ValueSchema objects.
 */
package vn.daltenor.hippocrate.core.service;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemResultSchema {
	public static class ValueSchema {
		public String name;
		public String unit;
	}
	
	/**
	 * Separates entries in both valueNames and unit, so a name or unit that contains ";" reads
	 * back as extra entries.
	 */
	static final String MULTI_VALUE_DELIM = ";";
	
	public enum ValueType {
		Value, MultiValues, Enum, FreeText, None;
	}
	
	private String hint;
	private String unit;
	private ValueType valueType = ValueType.None;
	private boolean requireConcreteValue = false;
	private ArrayList<String> possibleEnumValues = new ArrayList<>();
	private Template template;
	private String valueNames;
	
	public String getHint() {
		return hint;
	}
	
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public ValueType getValueType() {
		return valueType;
	}
	
	public void setValueType(ValueType valueType) {
		this.valueType = valueType;
	}
	
	public ArrayList<String> getPossibleEnumValues() {
		return possibleEnumValues;
	}
	
	public void setPossibleEnumValues(ArrayList<String> possibleEnumValues) {
		this.possibleEnumValues = possibleEnumValues;
	}
	
	public boolean isRequireConcreteValue() {
		return requireConcreteValue;
	}
	
	public void setRequireConcreteValue(boolean requireConcreteValue) {
		this.requireConcreteValue = requireConcreteValue;
	}
	
	public Template getTemplate() {
		return template;
	}
	
	public void setTemplate(Template template) {
		this.template = template;
	}
	
	public void setValueNames(String valueNames) {
		this.valueNames = valueNames;
	}

	public String getValueNames() {
		return valueNames;
	}
	
	/**
	 * Has no effect unless valueType is already MultiValues, so call setValueType first. Names and
	 * units are joined in list order, and both fields are overwritten.
	 */
	public void setValueSchemas(List<ValueSchema> valueSchemas) {
		if (valueType == ValueType.MultiValues) {
			StringBuilder nameBuilder = new StringBuilder();
			StringBuilder unitBuilder = new StringBuilder();
			
			for (int i = 0; i < valueSchemas.size(); i++) {
				ValueSchema valueSchema = valueSchemas.get(i);
				if (i > 0) {
					nameBuilder.append(MULTI_VALUE_DELIM);
					unitBuilder.append(MULTI_VALUE_DELIM);
				}
				
				nameBuilder.append(valueSchema.name);
				unitBuilder.append(valueSchema.unit);
			}
			
			valueNames = nameBuilder.toString();
			unit = unitBuilder.toString();
		}
	}
	
	public List<ValueSchema> getValueSchemas() {
		// Each name becomes one schema, so the name count sets the result size whatever the unit
		// count.
		String[] names = valueNames.split(MULTI_VALUE_DELIM);
		String[] units = unit.split(MULTI_VALUE_DELIM);
		List<ValueSchema> valueSchemas = new ArrayList<ValueSchema>();
		for (String name : names) {
			ValueSchema schema = new ValueSchema();
			schema.name = name.trim();
			int index = valueSchemas.size();
			// String.split drops trailing empty strings, so a unit made only of delimiters splits
			// to an empty array.
			if (units.length == 0) {
				schema.unit = "";
			} else {
				// Clamps the index so surplus names reuse the last unit: names "a;b;c" with unit
				// "x;y" give units x, y, y.
				schema.unit = units[Math.min(index, units.length - 1)].trim();
			}
			valueSchemas.add(schema);
		}
		return valueSchemas;
	}
}
