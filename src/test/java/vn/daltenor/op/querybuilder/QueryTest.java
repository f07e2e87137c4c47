/*
 * Builds criteria trees by hand and checks the Expression each turns into through toExpression
 * with a fresh Context. Field criteria map an operator to a comparison, group criteria join their
 * children, and a child that yields null is dropped from its group. Dates widen to whole days,
 * ages turn into birth-date bounds, a sub-query becomes an existence test tied to the outer row,
 * and lab values test the column their schema type chooses.
 */
package vn.daltenor.op.querybuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import vn.daltenor.commons.query.Comparision;
import vn.daltenor.commons.query.Expression;
import vn.daltenor.op.service.model.Age;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.ValueType;

public class QueryTest {

	/**
	 * Sets name and operator and returns the same object under its own type, so callers can keep
	 * configuring it.
	 */
	private static <T extends FieldBasedCriteria> T field(T criteria, String fieldName, Operator operator) {
		criteria.setFieldName(fieldName);
		criteria.setOperator(operator);
		return criteria;
	}

	private static StringPropertyCriteria text(String fieldName, Operator operator, String value) {
		StringPropertyCriteria criteria = field(new StringPropertyCriteria(), fieldName, operator);
		criteria.setValue(value);
		return criteria;
	}

	/**
	 * Age criteria are always on the dob field and are returned already turned into an Expression.
	 */
	private static Expression age(Operator operator, int value, Age.AgeUnit unit) {
		AgePropertyCriteria criteria = field(new AgePropertyCriteria(), "dob", operator);
		criteria.setAge(new Age(value, unit));
		return criteria.toExpression(new Context());
	}

	@Test
	public void queryJoinsItsCriteriaIntoOneExpression() {
		EnumPropertyCriteria gender = field(new EnumPropertyCriteria(), "gender", Operator.eq);
		gender.setEnumValue(Gender.Female);
		ORCriteria name = new ORCriteria();
		name.getCriteriaSet().add(text("fullName", Operator.like, "lan"));
		name.getCriteriaSet().add(text("place", Operator.startsWith, "Hà"));
		NOTCriteria notChild = new NOTCriteria();
		NumberPropertyCriteria number = field(new NumberPropertyCriteria(), "code", Operator.lt);
		number.setValue(10);
		notChild.getCriteriaSet().add(number);
		Query query = new Query();
		query.getCriteriaSet().add(gender);
		query.getCriteriaSet().add(name);
		query.getCriteriaSet().add(notChild);

		Expression root = query.toExpression(new Context());

		// Three children are joined left-nested, And(And(gender, name), not), rather than as one
		// flat list.
		assertEquals(Comparision.And, root.getComparision());
		Expression left = (Expression) root.getLeftOperand();
		assertEquals(Comparision.And, left.getComparision());
		Expression eq = (Expression) left.getLeftOperand();
		assertEquals(Comparision.Eq, eq.getComparision());
		assertEquals(Gender.Female, eq.getRightOperand());
		Expression or = (Expression) left.getRightOperand();
		assertEquals(Comparision.Or, or.getComparision());
		// like and startsWith become the case-insensitive LIKE forms.
		assertEquals(Comparision.InsensitiveLike, ((Expression) or.getLeftOperand()).getComparision());
		assertEquals(Comparision.StartInsensitiveLike, ((Expression) or.getRightOperand()).getComparision());
		Expression not = (Expression) root.getRightOperand();
		assertEquals(Comparision.Not, not.getComparision());
		// NOT holds its single child as the left operand.
		assertEquals(Comparision.Lt, ((Expression) not.getLeftOperand()).getComparision());
	}

	@Test
	public void unhandledOperatorsGiveNoConditionAndAreSkipped() {
		// Operators a criteria type does not handle give null instead of a comparison.
		assertNull(field(new NumberPropertyCriteria(), "code", Operator.ne).toExpression(new Context()));
		assertNull(text("fullName", Operator.contains, "x").toExpression(new Context()));

		ORCriteria or = new ORCriteria();
		or.getCriteriaSet().add(text("fullName", Operator.eq, "An"));
		or.getCriteriaSet().add(text("fullName", Operator.end, "x"));
		// The end criterion gives null and is skipped, leaving the OR with one child, which comes
		// back as that child's Eq with no Or node.
		assertEquals(Comparision.Eq, or.toExpression(new Context()).getComparision());
		// A NOT with no children yields no condition at all.
		assertNull(new NOTCriteria().toExpression(new Context()));
	}

	@Test
	public void dateCriteriaCompareWholeDays() {
		Calendar cal = Calendar.getInstance();
		// 14:30 on the day; only the date part matters below.
		cal.set(2024, Calendar.MARCH, 5, 14, 30, 0);
		DatePropertyCriteria criteria = field(new DatePropertyCriteria(), "startTime", Operator.eq);
		criteria.setValue(cal.getTime());

		Expression eq = criteria.toExpression(new Context());
		assertEquals(Comparision.Between, eq.getComparision());
		// eq becomes Between from 00:00:00.000 to 23:59:59.999 of the same day, in the right and
		// other operands.
		assertEquals(at(2024, Calendar.MARCH, 5, 0, 0, 0, 0), eq.getRightOperand());
		assertEquals(at(2024, Calendar.MARCH, 5, 23, 59, 59, 999), eq.getOtherOperand());

		criteria.setOperator(Operator.gt);
		// gt compares against the end of the day, so later times on that same day do not count as
		// after it.
		assertEquals(at(2024, Calendar.MARCH, 5, 23, 59, 59, 999), criteria.toExpression(new Context()).getRightOperand());
		criteria.setOperator(Operator.lt);
		// lt compares against the start of the day.
		assertEquals(at(2024, Calendar.MARCH, 5, 0, 0, 0, 0), criteria.toExpression(new Context()).getRightOperand());
	}

	@Test
	public void ageCriteriaSplitBirthDatesWithoutOverlap() {
		// Run for every unit so each one keeps the same bounds rule.
		for (Age.AgeUnit unit : Age.AgeUnit.values()) {
			Expression eq = age(Operator.eq, 3, unit);
			Date from = (Date) eq.getRightOperand();
			Date to = (Date) eq.getOtherOperand();
			// An age of exactly 3 is a birth-date range: from is the earliest birth date still
			// aged 3, to is the latest.
			assertTrue(from.before(to));

			Expression older = age(Operator.gt, 3, unit);
			assertEquals(Comparision.Lt, older.getComparision());
			// Older than 3 means born before from, and at most 3 means born on or after from, so
			// the two split birth dates with no date in both.
			assertEquals(unit.name(), from, older.getRightOperand());

			Expression atMost = age(Operator.le, 3, unit);
			assertEquals(Comparision.Ge, atMost.getComparision());
			assertEquals(unit.name(), from, atMost.getRightOperand());

			Expression younger = age(Operator.lt, 3, unit);
			assertEquals(Comparision.Gt, younger.getComparision());
			// Younger than 3 means born after to.
			assertEquals(to, younger.getRightOperand());
		}
	}

	@Test
	public void subQueryLinksItsRowsToTheOuterAlias() {
		SubQuery sessions = new SubQuery();
		sessions.setTargetModelClassName(MedicalSession.class.getName());
		sessions.setConstraintPropertyName("patient.id");
		// The placeholder parent reference stands for the outer row and is rewritten in the
		// result.
		sessions.setConstraintPropertyValue("<parent>.id");
		sessions.setOperator(Operator.notExists);
		sessions.getCriteriaSet().add(text("plan", Operator.eq, "nghỉ ngơi"));

		Expression not = sessions.toExpression(new Context());

		// notExists becomes Not around an Exists whose left operand is the model class and whose
		// right is the inner condition.
		assertEquals(Comparision.Not, not.getComparision());
		Expression exists = (Expression) not.getLeftOperand();
		assertSame(MedicalSession.class, exists.getLeftOperand());
		Expression inner = (Expression) exists.getRightOperand();
		// The inner condition ANDs the sub-query's own criteria with the link, the link last.
		assertEquals(Comparision.And, inner.getComparision());
		Expression link = (Expression) inner.getRightOperand();
		assertEquals("patient.id", link.getLeftOperand());
		// The placeholder is now this.id, tying each inner row to the outer one.
		assertEquals("this.id", link.getRightOperand());
		assertTrue(inner.getRootAlias().startsWith("alias"));
	}

	@Test
	public void labValueCriteriaTestTheStoredColumnOrAreSkipped() {
		MedicalValueSchema text = new MedicalValueSchema();
		text.setType(ValueType.String);
		// The lookup is static and here returns a String-typed schema for any code, which selects
		// the stored column.
		LabValueCriteria.setSchemLookupSupport(code -> text);
		// No field name is needed; the column comes from the schema.
		LabValueCriteria criteria = field(new LabValueCriteria(), null, Operator.eq);
		criteria.setCode("HBSAG");
		criteria.setLabValue(new LabValue());

		Expression exists = criteria.toExpression(new Context());
		assertEquals(Comparision.Exists, exists.getComparision());
		Expression eq = (Expression) ((Expression) exists.getRightOperand()).getLeftOperand();
		// A String schema tests stringValue; the empty LabValue leaves the compared value null.
		assertEquals("stringValue", eq.getLeftOperand());
		assertNull(eq.getRightOperand());

		criteria.setOperator(Operator.ge);
		assertEquals(Comparision.Exists, criteria.toExpression(new Context()).getComparision());
		criteria.setOperator(Operator.contains);
		// contains is not handled for lab values and yields null.
		assertNull(criteria.toExpression(new Context()));
	}

	/**
	 * Sets milliseconds explicitly, since Calendar.set leaves the current millisecond in place and
	 * the comparison is exact.
	 */
	private static Date at(int year, int month, int day, int hour, int minute, int second, int milli) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, milli);
		return cal.getTime();
	}
}
