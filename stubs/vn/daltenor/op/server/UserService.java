/*
 * Lists seed users holding a role, optionally only active ones, sorted by each OrderBy property in
 * turn, with strings compared after PracticeData.plain.
 */
package vn.daltenor.op.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import vn.daltenor.commons.OrderBy;
import vn.daltenor.rio.service.model.User;

/**
 * The stand-in server's IUserService calls.
 */
public class UserService {
	private final PracticeServer server;

	UserService(PracticeServer server) {
		this.server = server;
	}

	public List<User> getAllUsersHasRole(String role, OrderBy[] orderBy, boolean justActiveUsers) {
		List<User> users = new ArrayList<User>();
		for (PracticeData.Account account : server.getData().accounts) {
			if (account.roles.contains(role) && (account.active || !justActiveUsers)) {
				users.add(account.user);
			}
		}
		Comparator<User> order = (a, b) -> 0;
		for (OrderBy by : orderBy == null ? new OrderBy[0] : orderBy) {
			Comparator<User> property = Comparator.comparing(user -> value(user, by.getProperty()));
			order = order.thenComparing(by.isAscending() ? property : property.reversed());
		}
		users.sort(order);
		return users;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Comparable value(User user, String property) {
		try {
			Object value = PropertyUtils.getProperty(user, property);
			return value instanceof String ? PracticeData.plain((String) value) : (Comparable) value;
		} catch (Exception e) {
			throw new IllegalArgumentException("Không sắp xếp được theo " + property, e);
		}
	}
}
