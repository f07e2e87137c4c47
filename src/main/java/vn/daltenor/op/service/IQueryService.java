/*
 * Runs a Query with offset, limit and ordering, returning a wildcard-typed page of base model
 * objects, and saves, deletes, lists and looks up saved queries by name.
 */
package vn.daltenor.op.service;

import vn.daltenor.commons.OrderBy;
import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.querybuilder.Query;
import vn.daltenor.op.service.model.SavedQuery;
import vn.daltenor.rio.service.model.BaseModelObject;

public interface IQueryService {
	PaginatedResult<? extends BaseModelObject> execute(Query query, int offset, int limit, OrderBy orderBy);
	void saveQuery(SavedQuery savedQuery);
	void deleteQuery(int queryId);
	PaginatedResult<SavedQuery> getSavedQueries(int offset, int limit);
	SavedQuery getQueryByName(String queryName);
}
