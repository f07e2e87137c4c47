/*
 * Posts an XML request to a settable URL and returns the reply as a ResultStream. transport builds
 * a new client for each call, adds the session token when SecurityManager reports an authenticated
 * session, and asks for a binary reply. On success the client travels inside the ResultStream, so
 * the caller reads the stream and then passes that client to close. When a failure comes before a
 * ResultStream exists, transport closes the client itself and throws RemoteException.
 */
package vn.daltenor.remoting.core;

import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import vn.daltenor.remoting.SecurityManager;

public class HttpEndPoint {
	/**
	 * Read on every transport call, so setUrl changes where later calls go, including calls
	 * through a shared instance.
	 */
	private String url;

	public HttpEndPoint(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public ResultStream transport(String xmlRequest) throws Exception {
		HttpClient client = getClient();
		ResultStream resultHolder = null;

		HttpPost postMethod = new HttpPost(url);

		// The token header is sent only while a session is authenticated; otherwise the request
		// goes out without it.
		if (SecurityManager.isAuthenticated()) {
			postMethod.setHeader("rio-security-token", SecurityManager
					.getSession().getSessionId());
		}

		StringEntity entity = new StringEntity(xmlRequest, "UTF-8");
		entity.setContentType("application/xml; charset=UTF-8");

		// This header asks for a binary object reply, but the reply's own X-Rio-Binary header
		// decides how it is decoded.
		postMethod.setHeader("X-Rio-Binary", "true");
		postMethod.setEntity(entity);

		HttpResponse methodResponse = null;

		try {
			methodResponse = client.execute(postMethod);
		} catch (Exception e) {
			// The client is closed here because on this path the caller never receives it.
			close(client);
			throw new RemoteException(e.getMessage());
		}

		StatusLine sl = methodResponse.getStatusLine();
		if (sl == null) {
			close(client);
			throw new RemoteException(
					"Unable to parse response status. Server is misbehaving...");
		}

		HttpEntity re = methodResponse.getEntity();
		if (re == null) {
			close(client);
			throw new RemoteException("Unable to retrieve content stream");
		}

		resultHolder = new ResultStream();
		// The body is always read as gzip data, whatever the reply's own headers say.
		InputStream contentInputStream = new GZIPInputStream(new BufferedInputStream(re.getContent()));

		Header bResult = methodResponse.getFirstHeader("X-Rio-Binary");
		resultHolder.setBinaryObjResult(bResult != null
				&& "true".equals(bResult.getValue()));
		resultHolder.setInputStream(contentInputStream);
		// The status is stored without being checked; the caller decides what a code other than
		// 200 means.
		resultHolder.setStatusCode(sl.getStatusCode());
		resultHolder.setClient(client);

		return resultHolder;
	}

	public static void close(HttpClient client) {
		// Only AndroidHttpClient has a close method here; a null or any other client is left
		// alone.
		if (client != null && client instanceof AndroidHttpClient) {
			((AndroidHttpClient) client).close();
		}
	}

	/**
	 * A client of its own for each call, so that calls running together do not close each other's
	 * connection; each is closed once its reply has been read.
	 */
	private HttpClient getClient() {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");

		
		HttpParams params = client.getParams();
        // Fifteen seconds to connect and fifteen seconds of silence while reading before the call
        // fails.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        
        return client;
	}
}
