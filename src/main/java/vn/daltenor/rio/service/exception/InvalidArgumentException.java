/*
 * A BusinessException subtype that carries only a message, so callers can catch a bad argument
 * apart from other refusals.
 */
package vn.daltenor.rio.service.exception;

/**
 * An argument of the call is not acceptable.
 */
public class InvalidArgumentException extends BusinessException {
	private static final long serialVersionUID = 1L;

	public InvalidArgumentException(String message) {
		super(message);
	}
}
