/*
 * Hands out one cached proxy per service interface, all sharing a single HttpEndPoint, and points
 * that endpoint at a server. init must run before any call goes out. It parses and stores the URI,
 * retargets the shared endpoint, drops cached proxies and sets StorageManager's upload and file
 * URLs from the same base. ServerInfo is only held here for other code to read.
 */
package vn.daltenor.remoting.core;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.HashMap;

import vn.daltenor.openpractice.parameter.Parameter;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.storage.StorageManager;

public class ServiceFactory {
    /**
     * Proxies are keyed by the interface's full class name.
     */
    private static HashMap<String, Object> serviceMap = new HashMap<String, Object>();
    
    private static URI uri = null;
    private static ServerInfo serverInfo = null;
    /**
     * A single endpoint shared by every proxy; init changes its URL in place.
     */
    private static HttpEndPoint endPoint = new HttpEndPoint("<invalid URL>");
    
    public static void setServerInfo(ServerInfo serverInfo) {
    	ServiceFactory.serverInfo = serverInfo;
    }
    
    public static ServerInfo getServerInfo() {
    	return serverInfo;
    }
    
    @SuppressWarnings("unchecked")
	synchronized public static <T> T get(Class<T> ifaceClass)  {
        String key = ifaceClass.getName();
        
        if (!serviceMap.containsKey(key)) {
            Object instance = Proxy.newProxyInstance(ifaceClass.getClassLoader(),
                    new Class[] { ifaceClass },
                    new RemoteInvocationHandler(ifaceClass, endPoint));
            serviceMap.put(key, instance);
        }
        
        return (T)serviceMap.get(key);
    }
    
    public static URI getUri() {
    	return uri;
    }
    
    public static void init(String url) {
    	try {
    		// A malformed URL throws here, before the endpoint or the cache is touched.
    		uri = new URI(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    	endPoint.setUrl(url);
        
    	// Clearing makes get build new proxies, while proxies handed out earlier keep using the
    	// same endpoint and so the new URL.
    	serviceMap.clear();
    	
    	initStorage();
    }
    
    public static boolean isConnectedTo(String url) {
    	// True only for an exact string match with the current URL while a session is
    	// authenticated.
    	boolean matched = endPoint != null && endPoint.getUrl() != null && endPoint.getUrl().equals(url);
    	boolean authenticated = matched
    			&& SecurityManager.isAuthenticated();
    	
    	if (!authenticated) {
    		return false;
    	}
    	return true;
    }
    
    public static String getCurrentHost() {
    	return uri == null ? null : uri.getHost();
    }
    
    public static int getCurrentPort() {
    	// URI.getPort also gives -1 when the URL names no port.
    	return uri == null ? -1 : uri.getPort();
    }
    
    public static void initStorage() {
    	String baseUrl = uri.toString().replace("/transport", "");
    	if (!baseUrl.endsWith("/")) baseUrl += "/";
		StorageManager
				.selectStorageHandler(
						"http.chunked",
						new Parameter("upload.url", baseUrl + "upload"),
						new Parameter("file.field", "file"),
						new Parameter("id.field", "uuid"),
						new Parameter("web.base.url", baseUrl
								+ "files/${storage.resource.id}")
				);
    }
}
