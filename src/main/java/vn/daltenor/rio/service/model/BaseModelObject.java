/*
 * The serializable root type, holding only an int id with a getter and a setter; an id that has
 * never been set reads 0.
 */
package vn.daltenor.rio.service.model;

import java.io.Serializable;

/**
 * Base of every model object: an int id, 0 until the server assigns one.
 */
public class BaseModelObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
