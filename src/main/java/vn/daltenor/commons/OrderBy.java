/*
 * An immutable pair of a property name and a direction, created only through its factory.
 */
package vn.daltenor.commons;

import java.io.Serializable;

/**
 * Sort order of a query on one property.
 */
public class OrderBy implements Serializable {
	private static final long serialVersionUID = 1L;

	private String property;
	private boolean ascending;

	private OrderBy(String property, boolean ascending) {
		this.property = property;
		this.ascending = ascending;
	}

	/**
	 * The only factory, which gives ascending order on the named property.
	 */
	public static OrderBy asc(String property) {
		return new OrderBy(property, true);
	}

	public String getProperty() {
		return property;
	}

	public boolean isAscending() {
		return ascending;
	}
}
