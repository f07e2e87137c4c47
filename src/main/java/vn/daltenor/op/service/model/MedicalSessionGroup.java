/*
 * Names a group of medical sessions, with a description, a problem-history text and its template
 * code, and points back to the patient. MedicalSession refers to it through its group field, and
 * the group holds no list of sessions.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;

public class MedicalSessionGroup extends BaseModelObject {
	private String name;
	private String description;
	private String problemHistory;
	private String problemHistoryTemplateCode;

	private Patient patient;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProblemHistory() {
		return problemHistory;
	}

	public void setProblemHistory(String problemHistory) {
		this.problemHistory = problemHistory;
	}

	public String getProblemHistoryTemplateCode() {
		return problemHistoryTemplateCode;
	}

	public void setProblemHistoryTemplateCode(String problemHistoryTemplateCode) {
		this.problemHistoryTemplateCode = problemHistoryTemplateCode;
	}

	@TransportationIgnored
	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

}
