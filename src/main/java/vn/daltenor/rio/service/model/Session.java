/*
 * An immutable pairing of a session token with its user, both fixed by the constructor, with no
 * setters and no null checks.
 */
package vn.daltenor.rio.service.model;

import java.io.Serializable;

/**
 * A signed-in user; the session id is the token sent with every later call.
 */
public class Session implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sessionId;
	private User user;

	public Session(String sessionId, User user) {
		this.sessionId = sessionId;
		this.user = user;
	}

	public String getSessionId() {
		return sessionId;
	}

	public User getUser() {
		return user;
	}
}
