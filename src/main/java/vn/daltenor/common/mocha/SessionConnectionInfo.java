/*
 * A serializable record of a session connection that currently holds no fields.
 */
package vn.daltenor.common.mocha;

import java.io.Serializable;

/**
 * One client connected through the remote connection service.
 */
public class SessionConnectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
