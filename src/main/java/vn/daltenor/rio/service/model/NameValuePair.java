/*
 * A serializable type that declares only its serialVersionUID and no fields.
 */
package vn.daltenor.rio.service.model;

import java.io.Serializable;

/**
 * A configuration entry of ICommonOPService.
 */
public class NameValuePair implements Serializable {
	private static final long serialVersionUID = 1L;
}
