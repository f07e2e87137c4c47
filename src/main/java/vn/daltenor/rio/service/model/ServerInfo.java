/*
 * Serializable bean that carries server details back to a client: version, ids, a web service base
 * URL, a date difference, a timestamp, an event port and a logo resource id. The fields have no
 * checks and are only stored and returned.
 */
package vn.daltenor.rio.service.model;

import java.io.Serializable;
import java.util.Date;

public class ServerInfo implements Serializable {
	private String version;
	private String serverId;
	private String serverString;
	private String webServiceBaseUrl;
	/**
	 * Starts at zero. Nothing here computes it, so it stays zero unless a caller sets it.
	 */
	private long serverDateDiff = 0;
	/**
	 * Defaults to the moment the object is built, so every new instance carries its own creation
	 * time until setTime replaces it.
	 */
	private Date time = new Date();
	/**
	 * Zero until set.
	 */
	private int eventPort = 0;

	private String logoResourceId;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getServerString() {
		return serverString;
	}

	public void setServerString(String serverString) {
		this.serverString = serverString;
	}

	public String getWebServiceBaseUrl() {
		return webServiceBaseUrl;
	}

	public void setWebServiceBaseUrl(String webServiceBaseUrl) {
		this.webServiceBaseUrl = webServiceBaseUrl;
	}

	public long getServerDateDiff() {
		return serverDateDiff;
	}

	public void setServerDateDiff(long serverDateDiff) {
		this.serverDateDiff = serverDateDiff;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getLogoResourceId() {
		return logoResourceId;
	}

	public void setLogoResourceId(String logoResourceId) {
		this.logoResourceId = logoResourceId;
	}

	public int getEventPort() {
		return eventPort;
	}

	public void setEventPort(int eventPort) {
		this.eventPort = eventPort;
	}
}
