/*
 * Compares one text field against a stored string, with exact, negated, pattern and prefix
 * matching.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class StringPropertyCriteria extends FieldBasedCriteria {

    /**
     * Defaults to an empty string rather than null, so an unset criterion still passes a non-null
     * value.
     */
    private String value = "";
    /**
     * Kept with the criterion but not read when building the expression.
     */
    private String autoCompleteCategory = null;

    @Override
    public Expression toExpression(Context context) {
        Expression expression = null;
        // like maps to ilike and startsWith to a prefix match; gt, contains and other unlisted
        // operators give null.
        switch (getOperator()) {
            case eq:
                expression = Expression.eq(getFieldName(), value);
                break;
            case ne:
                expression = Expression.ne(getFieldName(), getValue());
                break;
            case like:
                expression = Expression.ilike(getFieldName(), getValue());
                break;
            case startsWith:
                expression = Expression.startsWith(getFieldName(), getValue());
                break;
        }

        return expression;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAutoCompleteCategory() {
        return autoCompleteCategory;
    }

    public void setAutoCompleteCategory(String autoCompleteCategory) {
        this.autoCompleteCategory = autoCompleteCategory;
    }
    
    
}
