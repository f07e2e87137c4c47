/*
 * The base of the service's refusal exceptions; each subclass adds only a type and passes its
 * message straight to RuntimeException.
 */
package vn.daltenor.rio.service.exception;

/**
 * A service refused a call. Unchecked, so it passes through proxies of interfaces and tasks that
 * declare nothing.
 */
public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}
