/*
 * Combines the child criteria's expressions with and, in list order, skipping any child that
 * yields null. An empty list returns null.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.query.Expression;

public class ANDCriteria extends AbstractCollectionCriteria {

	@Override
	public Expression toExpression(Context context) {
		Expression rootExpression = null;
		for (ICriteria c : getCriteriaSet()) {
			if (rootExpression == null) {
				rootExpression = c.toExpression(context);
			} else {
				Expression e = c.toExpression(context);
				if (e != null) {
					rootExpression = rootExpression.and(e);
				}
			}
		}
		return rootExpression;
	}

}
