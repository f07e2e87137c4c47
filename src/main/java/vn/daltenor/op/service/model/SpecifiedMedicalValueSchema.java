/*
 * Model object that groups an ordered list of value schemas under a spec name, together with an
 * author and a medical session. Its state lives only in plain fields behind getters and setters;
 * the author getter carries @Persisted and the session getter carries @TransportationIgnored.
 */
package vn.daltenor.op.service.model;

import java.util.List;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;
import vn.daltenor.rio.service.model.User;

public class SpecifiedMedicalValueSchema extends BaseModelObject {
	User author;
	
	String specName;
	
	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	@Persisted
	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}
	
	/**
	 * These fields are declared mid-class but belong to the same bean; values keeps its schemas in
	 * list order.
	 */
	List<MedicalValueSchema> values;
	MedicalSession session;

	public List<MedicalValueSchema> getValues() {
		return values;
	}

	public void setValues(List<MedicalValueSchema> values) {
		this.values = values;
	}
	
	@TransportationIgnored
	public MedicalSession getSession() {
		return session;
	}

	public void setSession(MedicalSession session) {
		this.session = session;
	}
}
