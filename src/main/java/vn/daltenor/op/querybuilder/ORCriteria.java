/*
 * Combines the expressions of its child criteria with OR, in list order.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class ORCriteria extends AbstractCollectionCriteria {

    public ORCriteria() {
        super();
    }

    @Override
    public Expression toExpression(Context context) {
        Expression expression = null;
        // Null child results are dropped; if every child yields null, or the list is empty, the
        // method returns null.
        for (ICriteria criteria : getCriteriaSet()) {
            if (expression == null) {
                expression = criteria.toExpression(context);
            } else {
                Expression childExpression = criteria.toExpression(context);
                if (childExpression != null) {
                    expression = expression.or(childExpression);
                }
            }
        }

        return expression;
    }
}
