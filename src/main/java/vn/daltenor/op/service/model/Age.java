/*
 * Holds an age as a count and a unit, and converts between ages and dates of birth counted from
 * the current clock. toMinDOB and toMaxDOB give the earliest and latest birth instant an age
 * covers, while fromDOB picks the coarsest unit whose count reaches 2, using clearDateTime to
 * truncate both ends before counting.
 */
package vn.daltenor.op.service.model;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Years;

public class Age {
	public static enum AgeUnit {
		Day, 
		Month, 
		Year;
	}

	private int value;
	private AgeUnit unit;
	
	public Age() {
		
	}
	
	public Age(int value, AgeUnit unit) {
		this.value = value;
		this.unit = unit;
	}
	
	public AgeUnit getUnit() {
		return unit;
	}

	public void setUnit(AgeUnit unit) {
		this.unit = unit;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public Date toMinDOB() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		
		// Units other than Day and Month, null included, count as years, and a year age then moves
		// to the first day of that year at midnight.
		if (unit == AgeUnit.Day) {
			now.add(Calendar.DAY_OF_MONTH, 0 - value);
		} else if (unit == AgeUnit.Month) {
			now.add(Calendar.MONTH, 0 - value);
		} else {
			now.add(Calendar.YEAR, 0 - value);
			now.set(Calendar.DAY_OF_MONTH, 1);
			now.set(Calendar.MONTH, Calendar.JANUARY);
		}
		
		return now.getTime();
	}
	
	public Date toMaxDOB() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 23);
		now.set(Calendar.MINUTE, 59);
		now.set(Calendar.SECOND, 59);
		now.set(Calendar.MILLISECOND, 999);
		
		if (unit == AgeUnit.Day) {
			now.add(Calendar.DAY_OF_MONTH, 0 - value);
		} else if (unit == AgeUnit.Month) {
			now.add(Calendar.MONTH, 0 - value);
		} else {
			// For years the bound moves to the last day of that year at 23:59:59.999, so an age of
			// 3 years spans the whole calendar year three years back.
			now.add(Calendar.YEAR, 0 - value);
			now.set(Calendar.MONTH, Calendar.DECEMBER);
			now.set(Calendar.DAY_OF_MONTH, 31);
		}
		
		return now.getTime();
	}
	
	public static DateTime clearDateTime(DateTime date, AgeUnit ageUnit) {
		DateTime result;
		// A null unit makes this switch throw NullPointerException.
		switch (ageUnit) {
		case Day:
			result = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 0, 0,0,0);
			break;
		case Month:
			result = new DateTime(date.getYear(), date.getMonthOfYear(), 1, 0, 0,0,0);
			break;
		case Year:
			result = new DateTime(date.getYear(), 1, 1, 0, 0,0,0);
			break;
		default:
			result = date;
			break;
		}
		return result;
	}
	
	public static Age fromDOB(Date dobDate) {
		if (dobDate == null) return null;
		DateTime dob = new DateTime(dobDate.getTime());
		DateTime now = new DateTime();
		if (!dob.isBefore(now)) {
			return new Age(0, AgeUnit.Day);
		}
		// Both ends sit on the first day of their year, so this counts calendar years: a birth in
		// one year measured in the year two later gives 2.
		Years years = Years.yearsBetween(clearDateTime(dob, AgeUnit.Year), clearDateTime(now, AgeUnit.Year));
		if (years.getYears() >= 2) {
			return new Age(years.getYears(), AgeUnit.Year);
		}
		Months months = Months.monthsBetween(clearDateTime(dob, AgeUnit.Day), clearDateTime(now, AgeUnit.Day));
		if (months.getMonths() >= 2) {
			return new Age(months.getMonths(), AgeUnit.Month);
		}
		// Example: at 45 days the month count is 1, below the threshold, so the result is Age(45,
		// Day).
		Days days = Days.daysBetween(clearDateTime(dob, AgeUnit.Day), clearDateTime(now, AgeUnit.Day));
		return new Age(days.getDays(), AgeUnit.Day);
	}

}
