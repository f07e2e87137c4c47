/*
 * Declares the client-facing security operations: signing in with a username and password to get a
 * Session, pinging the server for its ServerInfo, filtering a list of commands for a session
 * token, validating a token and signing out.
 */
package vn.daltenor.rio.service;

import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.BusinessException;
import vn.daltenor.rio.service.exception.InvalidSessionException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.rio.service.model.Session;

public interface ISecurityService {
	public Session signIn(String username, String password)
			throws BusinessException, UserNotFoundException,
			AuthenticationException;

	public ServerInfo ping();

	/**
	 * Takes a session token and a command array and returns a String array, so callers get the
	 * result as a separate list.
	 */
	public String[] authorizeCommands(String sessionToken, String[] commands)
			throws BusinessException;

	public void signOut(String token) throws BusinessException;

	public Session validateSession(String token) throws InvalidSessionException;
}
