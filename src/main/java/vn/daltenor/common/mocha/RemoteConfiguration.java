/*
 * A serializable settings value that currently holds no fields.
 */
package vn.daltenor.common.mocha;

import java.io.Serializable;

/**
 * Settings of the server's remote connection service.
 */
public class RemoteConfiguration implements Serializable {
	private static final long serialVersionUID = 1L;
}
