/*
 * Read-only view of one page of results plus a separate total count.
 */
package vn.daltenor.commons.data;

import java.util.List;

public interface IPaginatedResult<T> {
	public List<T> getResults();

	public int getTotalItems();
}
