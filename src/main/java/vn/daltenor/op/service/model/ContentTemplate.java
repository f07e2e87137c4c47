/*
 * Describes a content template: its medical service category, the template body as XML text, a
 * type name, a source, an addon UUID and a description, all as plain get/set properties.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class ContentTemplate extends BaseCodedModelObject {
	private MedicalServiceCategory category;
	private String templateXML;
	/**
	 * Defaults to the type name Pencil, so a template built without setTemplateType still carries
	 * a type.
	 */
	private String templateType = "Pencil";
	private String source;
	private String addonUUID;
	private String description;

	public MedicalServiceCategory getCategory() {
		return category;
	}

	public void setCategory(MedicalServiceCategory category) {
		this.category = category;
	}

	public String getTemplateXML() {
		return templateXML;
	}

	public void setTemplateXML(String templateXML) {
		this.templateXML = templateXML;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAddonUUID() {
		return addonUUID;
	}

	public void setAddonUUID(String addonUUID) {
		this.addonUUID = addonUUID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
