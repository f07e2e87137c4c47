/*
 * A plain holder that is filled through setters before a call is sent; nothing here checks that
 * the names are set or that the arguments array is non-null.
 */
package vn.daltenor.remoting;

/**
 * One call of a remote service, sent as XStream XML: the service's name, the method's name and
 * the arguments by position.
 */
public class ServiceRequest {
	private String serviceName;
	private String entryName;
	/**
	 * The array order is the argument order; each element also carries its own name.
	 */
	private ServiceArg[] arguments;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public ServiceArg[] getArguments() {
		return arguments;
	}

	public void setArguments(ServiceArg[] arguments) {
		this.arguments = arguments;
	}
}
