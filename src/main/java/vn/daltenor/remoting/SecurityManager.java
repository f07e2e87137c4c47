/*
 * Keeps the one signed-in session for the process in a static field and wraps the remote
 * ISecurityService for sign-in, sign-out and command authorization. Changes of state are announced
 * as string events on the shared EVENT_HUB. signIn first ends any existing session, so at most one
 * session is held at a time. A private lock object guards the sign-in and sign-out updates and the
 * authentication check.
 */
package vn.daltenor.remoting;

import vn.daltenor.commons.EventHub;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.ISecurityService;
import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.BusinessException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.model.Session;
import vn.daltenor.rio.service.model.User;

public class SecurityManager {
	public static final String NO_TRANSPORT = "noTransport";
	public static final String EVENT_CONNECTION = "connection";
	public static final String EVENT_LOGGED_IN = "loggedIn";
	public static final String EVENT_LOGGED_OUT = "loggedOut";
	public static final String EVENT_LOGGED_OUT_SILENTLY = "loggedOutSilently";
	public static final String EVENT_SESSION_TIME_OUT = "sessionTimeout";

	private static Object synchronizedObject = new Object();

	private static Session session = null;

	public static final EventHub EVENT_HUB = new EventHub();

	public static User signIn(String username, String password)
			throws UserNotFoundException, AuthenticationException,
			BusinessException {
		// Any earlier session is ended non-silently, so its LOGGED_OUT event is published before
		// the new sign-in is attempted.
		signOut(false);

		ISecurityService securityService = ServiceFactory
				.get(ISecurityService.class);

		// If the service throws, the exception reaches the caller, the session stays null from the
		// sign-out above, and LOGGED_IN is not published.
		synchronized (synchronizedObject) {
			session = securityService.signIn(username, password);
			EVENT_HUB.publish(EVENT_LOGGED_IN);
			return session.getUser();
		}
	}

	/**
	 * The silent flag only suppresses the LOGGED_OUT event. The session is ended either way, and
	 * with no session this method does nothing.
	 */
	public static void signOut(boolean silentSignOut) throws BusinessException {
		synchronized (synchronizedObject) {
			if (session != null) {
				ISecurityService securityService = ServiceFactory
						.get(ISecurityService.class);
				try {
					// A failed remote sign-out is ignored, so the local session is still cleared.
					securityService.signOut(session.getSessionId());
				} catch (Exception e) {
					// ignore
				}
				if (!silentSignOut) {
					EVENT_HUB.publish(EVENT_LOGGED_OUT);
				}
				session = null;
			}
		}
	}

	/**
	 * Returns null when nobody is signed in or the service call throws. Otherwise it returns what
	 * the service grants for the current username.
	 */
	public static String[] authorizeCommands(String[] commands) {
		String[] results = null;

		if (isAuthenticated()) {
			ISecurityService securityService = ServiceFactory
					.get(ISecurityService.class);
			try {
				results = securityService.authorizeCommands(session.getUser()
						.getUsername(), commands);
			} catch (Exception e) {
			}
		}
		return results;
	}

	/**
	 * This read takes no lock and returns null when nobody is signed in.
	 */
	public static Session getSession() {
		return session;
	}

	public static boolean isAuthenticated() {
		synchronized (synchronizedObject) {
			if (session != null) {
				return true;
			}
		}
		return false;
	}
}
