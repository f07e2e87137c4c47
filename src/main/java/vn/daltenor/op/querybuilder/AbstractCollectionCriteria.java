/*
 * Base for criteria built from a list of child criteria. It starts with an empty ArrayList, and
 * setCriteriaSet stores the given list reference directly, so later changes to that list are seen
 * here.
 */
package vn.daltenor.op.querybuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCollectionCriteria implements ICollectionCriteria {
	private List<ICriteria> criteriaSet = new ArrayList<>();

	/* (non-Javadoc)
	 * @see vn.daltenor.op.querybuilder.ICollectionCriteria#getCriteriaSet()
	 */
	@Override
	public List<ICriteria> getCriteriaSet() {
		return criteriaSet;
	}

	/* (non-Javadoc)
	 * @see vn.daltenor.op.querybuilder.ICollectionCriteria#setCriteriaSet(java.util.List)
	 */
	@Override
	public void setCriteriaSet(List<ICriteria> criteriaSet) {
		this.criteriaSet = criteriaSet;
	}
	
}
