/*
 * Holds string constants: a service name, a DNS-SD service type string, and preference keys for
 * the service, the server, and the last connected server and user.
 */
package vn.daltenor.openpractice.setting;

public class Pref extends com.vn.daltenor.commons.Pref {
	public static final String OP_SERVICE_NAME = "OPService";
	public static final String OP_TCP_LOCAL = "_evolusop._tcp.local.";
	
	public static final String SERVICE_ID = "serviceId";
	public static final String SERVICE_BASE_URL = "serviceBaseUrl";
	public static final String SERVICE_NAME = "serviceName";

	public static final String SERVER_ID = "server.id";
	public static final String LAST_CONNECT_SERVER_ID = "client.lastConnectedToServerId";
	public static final String LAST_CONNECT_SERVER_NAME = "client.lastConnectedToServerName";
	public static final String LAST_USER_NAME = "client.lastUserName";
}
