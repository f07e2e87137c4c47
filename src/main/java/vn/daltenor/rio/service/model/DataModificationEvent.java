/*
 * Serializable record of a change to one data item. It holds an event id, the item's class as a
 * string, its int id and the id of the session the change came from. Each field is a plain get/set
 * pair with no checks.
 */
package vn.daltenor.rio.service.model;

import java.io.Serializable;

public class DataModificationEvent implements Serializable{
	/**
	 * The fixed id keeps serialized copies readable on both ends while the fields stay the same.
	 */
	private static final long serialVersionUID = 6558447313526728940L;

	private String eventId;
	private String dataClass;
	private int dataId;
	private String sourceSessionId;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getDataClass() {
		return dataClass;
	}

	public void setDataClass(String dataClass) {
		this.dataClass = dataClass;
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public String getSourceSessionId() {
		return sourceSessionId;
	}

	public void setSourceSessionId(String sourceSessionId) {
		this.sourceSessionId = sourceSessionId;
	}

}
