/*
 * A BusinessException subtype that carries only a message, so callers can catch an expired token
 * and, for example, sign in again.
 */
package vn.daltenor.rio.service.exception;

/**
 * The session token is unknown or has ended.
 */
public class InvalidSessionException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public InvalidSessionException(String message) {
		super(message);
	}
}
