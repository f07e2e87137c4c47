package vn.daltenor.op.querybuilder;

import java.util.Calendar;
import java.util.Date;

import vn.daltenor.commons.query.Expression;
import vn.daltenor.op.service.model.Age;

public class AgePropertyCriteria extends FieldBasedCriteria {

	private Age age;
	
	@Override
	public Expression toExpression(Context context) {
		Expression rootExpression = null;
		System.out.println("value: " +age.getValue()+ " ---unit : "+age.getUnit());
		System.out.println("min: " +age.toMinDOB()+ " ---max : "+age.toMaxDOB());
		// Age must be set first. Older means an earlier date of birth, so comparisons flip: gt
		// becomes lt on the lower bound of eq, and lt becomes gt on toMaxDOB. Other operators give
		// null.
		switch (this.getOperator()) {
		case eq:
			rootExpression = Expression.between(getFieldName(), getMinDOB(), age.toMaxDOB());
			break;
		case gt:
			rootExpression = Expression.lt(getFieldName(), getMinDOB());
			break;
		case ge:
			rootExpression = Expression.le(getFieldName(), age.toMaxDOB());
			break;
		case lt:
			rootExpression = Expression.gt(getFieldName(), age.toMaxDOB());
			break;
		case le:
			rootExpression = Expression.ge(getFieldName(), getMinDOB());
			break;
		default:
			break;
		}
		return rootExpression;
	}

	/**
	 * For Month ages the lower bound moves one month earlier, then one day later. Other units use
	 * toMinDOB unchanged.
	 */
	private Date getMinDOB() {
		Date dob;
		if (age.getUnit() != Age.AgeUnit.Month) {
			dob = age.toMinDOB();
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(age.toMinDOB());
			cal.add(Calendar.MONTH, -1);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			System.out.println("getMin: " + cal.getTime());
			dob = cal.getTime();
		}
		return dob;
	}
	
	public Age getAge() {
		return age;
	}
	
	public void setAge(Age age) {
		this.age = age;
	}

}
