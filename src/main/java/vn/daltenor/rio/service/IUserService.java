/*
 * Declares user management: creating, updating, enabling or disabling and deleting users, and
 * reading them by id, by username, as a sorted list or filtered by role. Most methods declare
 * InvalidSessionException, so they expect a valid signed-in session. The role lookup and the two
 * password methods declare no such exception.
 */
package vn.daltenor.rio.service;

import java.util.List;

import vn.daltenor.commons.OrderBy;
import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.BusinessException;
import vn.daltenor.rio.service.exception.InvalidArgumentException;
import vn.daltenor.rio.service.exception.InvalidSessionException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.exception.UsernameExistedException;
import vn.daltenor.rio.service.model.User;

public interface IUserService {
	/**
	 * Returns an int, which callers receive as the result of creating the user.
	 */
	public int createUser(User user) throws UsernameExistedException,
			BusinessException, InvalidArgumentException,
			InvalidSessionException;

	public void updateUser(User user) throws BusinessException,
			InvalidArgumentException, InvalidSessionException;

	public void updateMyProfile(User user) throws BusinessException,
			InvalidArgumentException, InvalidSessionException;

	/**
	 * Checks the old password before changing it, hence AuthenticationException. The forced
	 * variant below takes no old password and does not declare that exception.
	 */
	public void changePassword(int userId, String oldPassword,
			String newPassword) throws BusinessException, UserNotFoundException,
			AuthenticationException;

	public void forceChangePassword(int userId, String newPassword)
			throws BusinessException, UserNotFoundException;

	public void updateUserState(int userId, boolean active)
			throws BusinessException, InvalidArgumentException,
			InvalidSessionException;

	public void deleteUser(int userId) throws BusinessException,
			InvalidArgumentException, InvalidSessionException;

	public User getUserByUsername(String username) throws BusinessException,
			InvalidArgumentException, UserNotFoundException,
			InvalidSessionException;

	public User getUserById(int userId) throws BusinessException,
			InvalidArgumentException, UserNotFoundException,
			InvalidSessionException;

	/**
	 * Sorting is by one named field, given as a string, in either direction.
	 */
	public List<User> getAllUsers(String sortField, boolean ascending)
			throws BusinessException, InvalidSessionException;

	/**
	 * Declares only InvalidArgumentException, unlike the other queries. Ordering can use several
	 * OrderBy entries, and the result can be limited to active users.
	 */
	public List<User> getAllUsersHasRole(String role, OrderBy[] orderBy,
			boolean justActiveUsers) throws InvalidArgumentException;

	public List<String> getAllRoles() throws BusinessException,
			InvalidSessionException;
}
