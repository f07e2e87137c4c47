/*
 * Any criterion that converts itself to an Expression under a context.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public interface ICriteria {
    public Expression toExpression(Context context);
}
