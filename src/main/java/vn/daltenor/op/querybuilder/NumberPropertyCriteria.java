/*
 * Compares one numeric field against a stored Number using equality or an ordering operator.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class NumberPropertyCriteria extends FieldBasedCriteria {
    private Number value;

    @Override
    public Expression toExpression(Context context) {
        Expression expression = null;
        // Handles eq, gt, ge, lt and le; ne, like and the other operators fall through and return
        // null, so the criterion adds no condition.
        switch(getOperator()) {
            case eq:
                expression = Expression.eq(getFieldName(), getValue());
                break;
            // For example field age with gt and value 40 yields age > 40.
            case gt:
                expression = Expression.gt(getFieldName(), getValue());
                break;
            case ge:
                expression = Expression.ge(getFieldName(), getValue());
                break;
            case lt:
                expression = Expression.lt(getFieldName(), getValue());
                break;
            case le:
                expression = Expression.le(getFieldName(), getValue());
                break;
        }
        return expression;
    }

    public Number getValue() {
        return value;
    }

    public void setValue(Number value) {
        this.value = value;
    }
    
    
}
