/*
 * A BusinessException subtype that carries only a message, so callers can catch a wrong password
 * apart from other refusals.
 */
package vn.daltenor.rio.service.exception;

/**
 * The password does not match the user's.
 */
public class AuthenticationException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
