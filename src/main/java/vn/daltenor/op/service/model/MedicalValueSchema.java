/*
 * Describes one kind of medical value: its value type, unit, numeric range, choices, texts, schema
 * group, service category and place in a parent/child schema tree. Beyond plain properties, it
 * derives a list of choices by splitting one multi-line string. It also caches a stemmed form of
 * the name.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class MedicalValueSchema extends BaseCodedModelObject {

	/**
	 * Regex for String.split: any run of CR and LF characters separates two choices, so blank
	 * lines between entries produce no empty choices.
	 */
	public static final String ENUM_DELIMITER = "[\r\n]+";

	private ValueType type;
	private String unit;
	/**
	 * Both limits are primitives that default to 0; no ordering between min and max is enforced
	 * here.
	 */
	private double minValue;
	private double maxValue;
	private String enumValues;
	private String stemedName;
	private String onlineReferenceURL;

	
	
	public ValueType getType() {
		return type;
	}

	public void setType(ValueType type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public String getEnumValues() {
		return enumValues;
	}
	
	/**
	 * Example: the text Low, CRLF, a blank line, Normal, then a trailing LF gives [Low, Normal],
	 * because split drops trailing empty strings. A leading newline still yields an empty first
	 * entry, and an empty string yields one empty entry. Null gives a new mutable ArrayList, while
	 * the split result is a fixed-size Arrays.asList view.
	 */
	public List<String> getEnumValuesAsList() {
		return enumValues == null ? 
			new ArrayList<String>() : 
			Arrays.asList(enumValues.split(ENUM_DELIMITER));
	}

	public void setEnumValues(String enumValues) {
		this.enumValues = enumValues;
	}

	private SchemaGroup group;

	public void setGroup(SchemaGroup group) {
		this.group = group;
	}
	
	@TransportationIgnored
	public SchemaGroup getGroup() {
		return group;
	}
	
	private String hint;
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getHint() {
		return hint;
	}
	
	MedicalServiceCategory medicalServiceCategory;
	
	public MedicalServiceCategory getMedicalServiceCategory() {
		return medicalServiceCategory;
	}

	public void setMedicalServiceCategory(
			MedicalServiceCategory medicalServiceCategory) {
		this.medicalServiceCategory = medicalServiceCategory;
	}

	private String template;

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
	
	private String aka;

	public String getAka() {
		return aka;
	}

	public void setAka(String aka) {
		this.aka = aka;
	}

	private String purpose;

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getOnlineReferenceURL() {
		return onlineReferenceURL;
	}

	public void setOnlineReferenceURL(String onlineReferenceURL) {
		this.onlineReferenceURL = onlineReferenceURL;
	}
	
	private String note;
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getNote() {
		return note;
	}
	
	private String source;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	private String addonUUID;
	public String getAddonUUID() {
		return addonUUID;
	}
	public void setAddonUUID(String addonUUID) {
		this.addonUUID = addonUUID;
	}
	
	/**
	 * Computed from getName() on the first call and cached; later name changes are not picked up.
	 * If stemVietnamese returns null, the stem is recomputed on each call. No setter exists for
	 * it.
	 */
	public String getStemedName() {
		if (this.stemedName == null) {
			this.stemedName = FormatUtil.stemVietnamese(getName());
		}
		return this.stemedName;
	}

	private List<MedicalValueSchema> childSchemas;
	

	public List<MedicalValueSchema> getChildSchemas() {
		return childSchemas;
	}
	
	public void setChildSchemas(List<MedicalValueSchema> childSchemas) {
		this.childSchemas = childSchemas;
	}
	
	private boolean deprecated = false;
	
	public boolean isDeprecated() {
		return deprecated;
	}
	
	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}
	
	/**
	 * Set independently of childSchemas; setting one side does not update the other.
	 */
	private MedicalValueSchema parentSchema;
	
	public void setParentSchema(MedicalValueSchema parentSchema) {
		this.parentSchema = parentSchema;
	}
	
	@TransportationIgnored
	public MedicalValueSchema getParentSchema() {
		return this.parentSchema;
	}
}
