/*
 * Answers ping with the seed's server info plus the live event port; signIn checks seed accounts
 * and stores a random-UUID session that signOut removes.
 */
package vn.daltenor.op.server;

import java.util.UUID;

import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.rio.service.model.Session;

/**
 * The stand-in server's ISecurityService calls: the users come from the seed, and a session's id
 * is the token of the calls that follow.
 */
public class SecurityService {
	private final PracticeServer server;

	SecurityService(PracticeServer server) {
		this.server = server;
	}

	public ServerInfo ping() {
		ServerInfo seed = server.getData().server;
		ServerInfo info = new ServerInfo();
		info.setVersion(seed.getVersion());
		info.setServerId(seed.getServerId());
		info.setServerString(seed.getServerString());
		info.setLogoResourceId(seed.getLogoResourceId());
		info.setEventPort(server.getEventPort());
		return info;
	}

	public Session signIn(String username, String password) {
		for (PracticeData.Account account : server.getData().accounts) {
			if (account.username.equals(username)) {
				if (!account.password.equals(password)) {
					throw new AuthenticationException("Sai mật khẩu của " + username);
				}
				if (!account.active) {
					throw new AuthenticationException("Tài khoản " + username + " đã ngừng hoạt động");
				}
				Session session = new Session(UUID.randomUUID().toString(), account.user);
				server.getSessions().put(session.getSessionId(), session);
				return session;
			}
		}
		throw new UserNotFoundException("Không có tài khoản " + username);
	}

	public void signOut(String token) {
		server.getSessions().remove(token);
	}
}
