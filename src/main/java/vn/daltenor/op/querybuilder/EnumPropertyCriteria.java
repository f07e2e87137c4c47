/*
 * Turns an enum comparison on one field into a query expression, supporting only equality and
 * inequality against the stored enum constant.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class EnumPropertyCriteria extends FieldBasedCriteria {

    private Class<? extends Enum<?>> enumClass;
    /**
     * Compared directly against the field named by getFieldName.
     */
    private Enum<?> enumValue;


    @Override
    public Expression toExpression(Context context) {
        // Stays null for any operator other than eq or ne, so callers get no condition from this
        // criterion.
        Expression expression = null;
        switch(getOperator()) {
            case eq:
                expression = Expression.eq(getFieldName(), getEnumValue());
                break;
            case ne:
                expression = Expression.ne(getFieldName(), getEnumValue());
                break;
        }
        
        return expression;
    }

    public Class<? extends Enum<?>> getEnumClass() {
        return enumClass;
    }

    public void setEnumClass(Class<? extends Enum<?>> enumClass) {
        this.enumClass = enumClass;
    }

    public Enum<?> getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(Enum<?> enumValue) {
        this.enumValue = enumValue;
    }
    
    

}
