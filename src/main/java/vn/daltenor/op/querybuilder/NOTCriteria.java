/*
 * Negates the disjunction of its children, giving NOT (a OR b OR ...).
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class NOTCriteria extends AbstractCollectionCriteria {

    public NOTCriteria() {
        super();
    }

    @Override
    public Expression toExpression(Context context) {
        Expression expression = null;
        // Null child results are skipped; a null first result leaves the next child to seed the
        // expression.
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

        // With no children or only null results there is nothing to negate, so null is returned.
        return expression == null ? null : Expression.not(expression);
    }
}
