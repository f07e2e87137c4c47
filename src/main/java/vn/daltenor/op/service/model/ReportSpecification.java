/*
 * Describes a coded report with a description, a jasper resource id and the names of the input
 * sections it requires.
 */
package vn.daltenor.op.service.model;

import java.util.List;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class ReportSpecification extends BaseCodedModelObject {
	private static final long serialVersionUID = 3581870788396618862L;
	
	/**
	 * Not initialized, so it stays null until set; callers need a null check before iterating.
	 */
	private List<String> requiredInputSections;

	private String description; 
	private String jasperResourceId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJasperResourceId() {
		return jasperResourceId;
	}

	public void setJasperResourceId(String jasperResourceId) {
		this.jasperResourceId = jasperResourceId;
	}

	public List<String> getRequiredInputSections() {
		return requiredInputSections;
	}

	public void setRequiredInputSections(List<String> requiredInputSections) {
		this.requiredInputSections = requiredInputSections;
	}
}
