/*
 * A BusinessException subtype that carries only a message, so callers can catch an unknown user
 * name on its own.
 */
package vn.daltenor.rio.service.exception;

/**
 * No user has the given user name.
 */
public class UserNotFoundException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public UserNotFoundException(String message) {
		super(message);
	}
}
