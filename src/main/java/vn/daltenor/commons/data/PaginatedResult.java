/*
 * Holds one page of results and a total count that is set separately from the list's size.
 * transform builds a new result whose elements are mapped one by one, keeping the same total.
 */
package vn.daltenor.commons.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.daltenor.commons.IObjectTransformer;

public class PaginatedResult<T> implements IPaginatedResult<T>, Serializable {
	private List<T> results;
	private int totalItems;

	public int getTotalItems() {
		return this.totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<T> getResults() {
		return this.results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}

	/**
	 * The list must be set first, because a null list throws NullPointerException in the loop.
	 * Elements are mapped in list order, and the total is copied unchanged.
	 */
	public <V> PaginatedResult<V> transform(IObjectTransformer<T, V> transformer) {
		PaginatedResult<V> paginatedResult = new PaginatedResult<V>();
		paginatedResult.setTotalItems(this.totalItems);
		List<V> newResults = new ArrayList<V>();
		for (T t: results) {
			newResults.add(transformer.transform(t));
		}
		paginatedResult.setResults(newResults);
		
		return paginatedResult;
	}
}
