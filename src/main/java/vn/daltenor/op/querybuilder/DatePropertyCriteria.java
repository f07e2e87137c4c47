/*
 * Matches a date field against whole days rather than instants.
 */
package vn.daltenor.op.querybuilder;

import java.util.Date;

import vn.daltenor.commons.DateUtil;
import vn.daltenor.commons.query.Expression;

public class DatePropertyCriteria extends FieldBasedCriteria {

	private Date value;
	
	@Override
	public Expression toExpression(Context context) {
		Expression rootExpression = null;
		// eq on a date becomes a range from the start to the end of that day. gt compares against
		// the end of the day and lt against its start, so the given day itself is excluded. ge and
		// le include it. Any other operator returns null.
		switch (this.getOperator()) {
		case eq:
			rootExpression = Expression.between(getFieldName(), DateUtil.getBeginOfDate(getDateValue()), DateUtil.getEndOfDate(getDateValue()));
			break;
		case gt:
			rootExpression = Expression.gt(getFieldName(), DateUtil.getEndOfDate(getDateValue()));
			break;
		case ge:
			rootExpression = Expression.ge(getFieldName(), DateUtil.getBeginOfDate(getDateValue()));
			break;
		case lt:
			rootExpression = Expression.lt(getFieldName(), DateUtil.getBeginOfDate(getDateValue()));
			break;
		case le:
			rootExpression = Expression.le(getFieldName(), DateUtil.getEndOfDate(getDateValue()));
			break;
		default:
			break;
		}
		return rootExpression;
	}

	public Date getDateValue() {
		return value;
	}
	
	public void setValue(Date value) {
		this.value = value;
	}

}
