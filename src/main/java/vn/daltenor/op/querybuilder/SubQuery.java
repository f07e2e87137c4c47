/*
 * Turns a nested query into an exists test on another model, linked to the enclosing query through
 * one property. Its children are built under a fresh alias, then joined with the link constraint,
 * and the result is negated when the operator is notExists.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class SubQuery extends Query {
    private String constraintPropertyName;
    private String constraintPropertyValue;
    private Operator operator;
    private String targetModelDisplayName;

    
    @Override
    public Expression toExpression(Context context) {
        Context childContext = new Context();
        // The new alias keeps child properties apart from the outer query's, which is reached only
        // through the constraint below.
        childContext.generateNewAlias();
        Expression expression = super.toExpression(childContext);

        System.out.println("Constraint property value: " + this.getConstraintPropertyValue());
        
        // The placeholder <parent> is swapped for the outer alias: with value <parent>.id and
        // outer alias p, the test is constraintPropertyName = p.id.
        Expression childExpression = Expression.eqProperty(this.getConstraintPropertyName(), this.getConstraintPropertyValue().replace("<parent>", context.getAliasName()));
        // With no child conditions the subquery only requires a linked row to exist.
        if (expression != null) {
            childExpression = expression.and(childExpression);
        }
        
        childExpression.setRootAlias(childContext.getAliasName());

        Expression ret = Expression.exists(this.getTargetModelClass(), childExpression);

        // Any operator other than notExists, including null, keeps the plain exists.
        if (this.getOperator() == Operator.notExists) {
            ret = Expression.not(ret);
        }

        return ret;
    }

    public String getConstraintPropertyValue() {
        return constraintPropertyValue;
    }

    public void setConstraintPropertyValue(String constraintPropertyValue) {
        this.constraintPropertyValue = constraintPropertyValue;
    }

    public String getConstraintPropertyName() {
        return constraintPropertyName;
    }

    public void setConstraintPropertyName(String constraintPropertyName) {
        this.constraintPropertyName = constraintPropertyName;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public String getTargetModelDisplayName() {
        return targetModelDisplayName;
    }

    public void setTargetModelDisplayName(String targetModelDisplayName) {
        this.targetModelDisplayName = targetModelDisplayName;
    }
    

}
