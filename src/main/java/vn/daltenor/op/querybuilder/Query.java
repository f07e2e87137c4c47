/*
 * Root of a criteria tree: it names the target model class by string, delegates expression
 * building to its parent collection class, and offers lookups over the tree. getParentCriteria
 * finds the collection that directly holds a given criterion, and same compares this query with a
 * saved one through XML serialization.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.ObjectTransferUtils;
import vn.daltenor.commons.query.Expression;
import vn.daltenor.op.service.model.SavedQuery;
import vn.daltenor.rio.service.model.BaseModelObject;

public class Query extends ANDCriteria {
        
    private String targetModelClassName;
    
    public Query() {
    }

    public Class<? extends BaseModelObject> getTargetModelClass() {
        Class<? extends BaseModelObject> c;
        try {
            // An unknown name, a null name, or a class that is not a BaseModelObject subclass
            // throws here and makes the method return null.
            c = Class.forName(targetModelClassName).asSubclass(BaseModelObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }

    public void setTargetModelClassName(String targetModelClassName) {
        this.targetModelClassName = targetModelClassName;
    }
    
    public String getTargetModelClassName() {
        return targetModelClassName;
    }
    
    @Override
    public Expression toExpression(Context context) {
        return super.toExpression(context);
    }
    
    public ICollectionCriteria getParentCriteria(ICriteria criteria) {
        return this.getParentCriteria(this, criteria);
    }
    
    private ICollectionCriteria getParentCriteria(ICollectionCriteria collection, ICriteria criteria) {
        System.out.println("Finding " + criteria + " in " + collection);
        
        // Checks direct children before descending, then searches child collections depth-first in
        // list order; matching uses the list's contains, hence equals.
        if (collection.getCriteriaSet().contains(criteria)) {
            return collection;
        }
        
        for (ICriteria childCriteria: collection.getCriteriaSet()) {
            if (childCriteria instanceof ICollectionCriteria) {
                ICollectionCriteria result = this.getParentCriteria((ICollectionCriteria)childCriteria, criteria);
                if (result != null) {
                    return result;
                }
            }
        }
        
        return null;
    }
    
    public boolean same(SavedQuery obj) {
      // True only when the saved XML string equals this query's current serialization exactly; a
      // null saved query gives false.
      return (obj != null && ObjectTransferUtils.xmlSerializeAsString(this).equals(obj.getContentXML()));
    }
}
