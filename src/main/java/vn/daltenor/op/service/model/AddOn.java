/*
 * A serializable value that currently holds no fields.
 */
package vn.daltenor.op.service.model;

import java.io.Serializable;

/**
 * An add-on the server offers.
 */
public class AddOn implements Serializable {
	private static final long serialVersionUID = 1L;
}
