/*
 * Unchecked exception that HttpEndPoint throws when a request or reply fails; every constructor
 * passes its arguments straight to RuntimeException.
 */
package vn.daltenor.remoting.core;

public class RemoteException extends RuntimeException {
	private static final long serialVersionUID = -2068584579234638697L;

	public RemoteException() {
		super();
	}

	public RemoteException(String detailMessage) {
		super(detailMessage);
	}

	public RemoteException(Throwable throwable) {
		super(throwable);
	}

	public RemoteException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
