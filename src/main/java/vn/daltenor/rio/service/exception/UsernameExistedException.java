/*
 * A BusinessException subtype that carries only a message, so callers can catch a duplicate user
 * name on its own.
 */
package vn.daltenor.rio.service.exception;

/**
 * Another user already has the user name.
 */
public class UsernameExistedException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public UsernameExistedException(String message) {
		super(message);
	}
}
