/*
 * Base storage handler that maps resource ids to URLs and downloads resources over HTTP. init
 * reads the "web.base.url" parameter and fills in host, port and session tokens once.
 * getResourceURI then substitutes only the resource id. The JavaScript handler and both download
 * methods go through getResourceURI, so they all share the configured URL pattern. Random ids are
 * a UUID with dashes removed plus the lower-cased file extension.
 */
package vn.daltenor.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.parameter.Parameter;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.model.Session;

public abstract class AbstractStorageHandler implements IStorageHandler {
	/**
	 * A JavaScript object whose resolve function swaps the placeholder id inside a pre-resolved
	 * URL for the real one. The %s is filled by getJavascriptHandlerJSON.
	 */
	protected static final String DEFAULT_JS_HANDLER_JSON_TEMPLATE = "{" + "	resolve: function (resid) {" + "		const FAKE_RES_ID = \"FAKE/RES/ID\";"
			+ "		const RESOLVED_FAKE_RES_ID = \"%s\";" + "		return RESOLVED_FAKE_RES_ID.replace(FAKE_RES_ID, resid);" + "	}" + "}";

	/**
	 * Must match the literal inside the template, or the script's replace finds nothing.
	 */
	protected static final String FAKE_RES_ID = "FAKE/RES/ID";

	/**
	 * Resource URL pattern. This is the URL that can be used to get the resource. Use ${storage.resource.id} as a place for the actual ID of the
	 * resource.
	 */
	public static final String PARAM_WEB_BASE_URL = "web.base.url";

	protected static final String TOKEN_SESSION_ID = "${session.id}";
	protected static final String TOKEN_CIS_HOST = "${cis.host}";
	protected static final String TOKEN_CIS_PORT = "${cis.port}";
	protected static final String TOKEN_ID = "${storage.resource.id}";

	/**
	 * Empty until init, so getResourceURI returns "" before configuration.
	 */
	protected String webBaseUrl = "";

	/**
	 * Example: pattern "files/${storage.resource.id}" and id "a/b.png" give "files/a/b.png". A
	 * pattern without the token returns unchanged.
	 */
	public String getResourceURI(String id) {
		return webBaseUrl.replace(TOKEN_ID, id);
	}

	/**
	 * The port is written in base 10. The session id becomes "" when no session exists, so the
	 * token disappears rather than failing.
	 */
	protected String processCommonUrlTokens(String rawUrl) {
		return rawUrl.replace(TOKEN_CIS_HOST, getCISHost()).replace(TOKEN_CIS_PORT, Integer.toString(getCISPort(), 10)).replace(TOKEN_SESSION_ID,
				getSessionId());
	}

	public void init(Parameter... parameters) {
		this.webBaseUrl = (String) Parameter.findParameterValue(PARAM_WEB_BASE_URL, parameters);
		// Tokens are replaced at init time, so the URL keeps the host, port and session current
		// then, not at download time.
		this.webBaseUrl = processCommonUrlTokens(this.webBaseUrl);
	}

	private static String getCISHost() {
		return ServiceFactory.getCurrentHost();
	}

	private static int getCISPort() {
		return ServiceFactory.getCurrentPort();
	}

	private static String getSessionId() {
		Session session = vn.daltenor.remoting.SecurityManager.getSession();
		return session == null ? "" : session.getSessionId();
	}

	protected String generateUniqueId(File file) {
		String ext = FilenameUtils.getExtension(file.getAbsolutePath());

		if (ValidationUtil.isNullOrEmpty(ext)) {
			// Files with no extension get "dat", so the id always has one.
			ext = "dat";
		}
		ext = ext.trim().toLowerCase();
		// Example: "Scan.JPG" gives 32 hex characters followed by ".jpg".
		return new StringBuilder(UUID.randomUUID().toString().replace("-", "")).append(".").append(ext).toString();
	}

	public String getJavascriptHandlerJSON() {
		// Runs the placeholder id through the URL pattern, so the browser can later replace it
		// with any real id.
		return String.format(DEFAULT_JS_HANDLER_JSON_TEMPLATE, getResourceURI(FAKE_RES_ID));
	}

	public void loadToFile(String id, File file) throws IOException {
		String url = getResourceURI(id);
		// The stream is opened here and closed by downloadFile, so no handle is left behind.
		downloadFile(url, new FileOutputStream(file));
	}

	public void loadToOutputStream(String id, OutputStream out) throws IOException {
		String url = getResourceURI(id);
		downloadFile(url, out);
	}

	/**
	 * Uses a new client per call and shuts it down in finally. The caller's stream is closed on
	 * every path, so the caller gives up ownership. A non-200 status and any other failure both
	 * reach the catch. The caller always sees an IOException starting with "Failed to download
	 * file:".
	 */
	public static void downloadFile(String url, OutputStream out) throws IOException {

		HttpClient httpClient = new DefaultHttpClient();

		HttpGet getMethod = new HttpGet(url);

		try {
			HttpResponse response = httpClient.execute(getMethod);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("Failed to download resource: " + statusCode + " url: " + url);
			}

			InputStream in = response.getEntity().getContent();
			IOUtils.copy(in, out);
			in.close();
			out.close();
		} catch (Exception e) {
			throw new IOException("Failed to download file: " + e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
			try {
				out.close();
			} catch (Exception e1) {
			}
		}
	}

}
