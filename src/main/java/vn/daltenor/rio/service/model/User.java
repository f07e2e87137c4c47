/*
 * A user record that adds a login username and a display full name to the id base, both plain
 * mutable strings.
 */
package vn.daltenor.rio.service.model;

public class User extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	private String username;
	private String fullName;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
