/*
 * Wraps whatever Throwable caused the failure in a RemoteException subtype, so callers can catch
 * transport failures on their own.
 */
package vn.daltenor.remoting.core;

/**
 * The server could not be reached or its reply could not be opened.
 */
public class TransportException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public TransportException(Throwable throwable) {
		super(throwable);
	}
}
