/*
 * Generic base that ties a related item of type T to a patient and a medical session.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

public abstract class BaseValueRelated<T> extends BaseModelObject {
	private Patient patient;
	private MedicalSession session;
	/**
	 * Kept apart from session: setSession does not change it, so callers must set both to keep
	 * them in step.
	 */
	private int sessionId;
	private T related;

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	
	public MedicalSession getSession() {
		return session;
	}

	public void setSession(MedicalSession session) {
		this.session = session;
	}

	public T getRelated() {
		return related;
	}

	public void setRelated(T related) {
		this.related = related;
	}
	
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	
	public int getSessionId() {
		return sessionId;
	}
	
}
