/*
 * Criterion that holds a replaceable list of child criteria.
 */
package vn.daltenor.op.querybuilder;

import java.util.List;

public interface ICollectionCriteria extends ICriteria {
    public List<ICriteria> getCriteriaSet();
    
    public void setCriteriaSet(List<ICriteria> criteriaSet);
}
