/*
 * Carries a query's content as an XML string next to the inherited id; the class has a getter for
 * contentXML and no setter.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A query kept on the server as its XStream XML.
 */
public class SavedQuery extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	private String contentXML;

	public String getContentXML() {
		return contentXML;
	}
}
