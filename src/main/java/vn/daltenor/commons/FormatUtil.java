/*
 * Formats and parses the values users see: money and percents with '.' grouping and ',' decimals,
 * quantities without trailing zeros, dates of birth, ages, elapsed times, file sizes, and
 * Vietnamese text with its accents stripped. buildDateOfBirth and formatDOB share a convention:
 * the seconds field of the stored Date holds one of four form codes, so formatDOB shows only as
 * much detail as was entered. Every caller shares the same static formatter instances.
 */
package vn.daltenor.commons;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateUtils;

import vn.daltenor.op.service.model.Age;

public class FormatUtil {
	/**
	 * Form codes stored in a Date's seconds field; any date of birth with 0 seconds, including a
	 * Date not built here, is shown as a full date.
	 */
	public static final int DAY_MON_YEAR = 0;
	public static final int YEAR = 1;
	public static final int MON_YEAR = 2;
	public static final int AGE = 3;

	static DecimalFormat moneyFormat = null;
	static DecimalFormat percentFormat = null;

	static {
		// Money is written like 1.234.567,5: dots group the thousands, a comma marks the decimals,
		// and at most three fraction digits are kept.
		char groupingSeparator = '.';
		char decimalSeparator = ',';

		moneyFormat = new DecimalFormat("###,###.###");
		DecimalFormatSymbols symbols = (DecimalFormatSymbols) moneyFormat.getDecimalFormatSymbols().clone();
		symbols.setGroupingSeparator(groupingSeparator);
		symbols.setDecimalSeparator(decimalSeparator);
		moneyFormat.setDecimalFormatSymbols(symbols);
		// The same symbols, so 0.155 formats as "15,5%", which parsePercent reads back.
		percentFormat = new DecimalFormat("###,###.###%", symbols);
	}

	public static DecimalFormat getMoneyFormatter() {
		return moneyFormat;
	}

	public static String formatMoney(float money) {
		return moneyFormat.format(money);
	}

	public static String formatMoney(double money) {
		return moneyFormat.format(money);
	}

	/**
	 * Reads the input with a dot decimal, then writes it in the comma style, e.g. "1234.5" gives
	 * "1.234,5".
	 */
	public static String formatMoneyFromString(String money) {
		return moneyFormat.format(Float.parseFloat(money));
	}

	/**
	 * Expects the comma style, e.g. "1.234,5" gives 1234.5; text whose start cannot be read throws
	 * ParseException.
	 */
	public static float parseMoney(String money) throws ParseException {
		return moneyFormat.parse(money).floatValue();
	}

	private static final Pattern PERCENT_PATTERN = Pattern.compile("^([0-9\\.]+)[ ]*%$");

	/**
	 * A number followed by optional spaces and a percent sign is read from its digits; any other
	 * text goes to parseMoney whole. Both results are divided by 100, so "15%" gives 0.15.
	 */
	public static float parsePercent(String percent) throws ParseException {
		Matcher matcher = PERCENT_PATTERN.matcher(percent);

		if (matcher.matches()) {
			return FormatUtil.parseMoney(matcher.group(1)) / 100;
		}
		return FormatUtil.parseMoney(percent) / 100;
	}

	public static String formatPercent(double percent) {
		return percentFormat.format(percent);
	}

	/**
	 * Rounded mode skips the shared format and rounds to a whole percent, e.g. 0.155 gives "16%".
	 */
	public static String formatPercent(double percent, boolean rounded) {
		if (!rounded) {
			return percentFormat.format(percent);
		}
		return Math.round(100 * percent) + "%";
	}

	public static String formatQuantity(float quantity) {
		return formatQuantity(quantity, 1);
	}

	/**
	 * Values less than 0.001 above a whole number print as that integer, e.g. 2.0004 gives "2";
	 * other values print with numDigits decimals and then lose their trailing zeros.
	 */
	public static String formatQuantity(float quantity, int numDigits) {
		String value;

		if (quantity - Math.floor(quantity) < 0.001f) {
			value = String.format("%d", (int) Math.floor(quantity));
		} else {
			value = String.format("%." + String.valueOf(numDigits) + "f", quantity);
		}
		return removeZeroSign(value);
	}

	/**
	 * Zeros are trimmed only while a dot is present, so "3.500" gives "3.5", "3.0" gives "3" once
	 * the dangling dot is removed, and "100" stays "100".
	 */
	public static String removeZeroSign(String value) {
		while (value.endsWith("0") && value.contains(".")) {
			value = value.substring(0, value.length() - 1);
		}
		if (value.endsWith(".")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	public static String formatQuantityFromString(String quantity) {
		return formatQuantity(Float.parseFloat(quantity));
	}

	/**
	 * Repeats until no double space is left, because one pass turns four spaces into two.
	 */
	public static String normalizeText(String text) {
		while (text.indexOf("  ") >= 0) {
			text = text.replace("  ", " ");
		}
		return text.trim();
	}

	public static String escapeHtml(String text) {
		// The & is replaced first; doing it later would turn the &lt; and &gt; just added into
		// &amp;lt; and &amp;gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private final static SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("d/M/yyyy");

	private static final SimpleDateFormat YEAR_OUTPUT_FORMAT = new SimpleDateFormat("yyyy");

	private static final SimpleDateFormat MONTH_YEAR_OUTPUT_FORMAT = new SimpleDateFormat("MM/yyyy");

	private static final SimpleDateFormat FULL_DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

	private final static int ONE_MINUTE = 1000 * 60;
	private final static int ONE_HOUR = 1000 * 60 * 60;
	private final static int ONE_DAY = 1000 * 60 * 60 * 24;

	/**
	 * The arguments come year first but are joined as day/month/year; the shared format is made
	 * strict, so 31/2/1990 is rejected.
	 */
	public static boolean isValidDate(String dobYearString, String dobMonthString, String dobDayOfMonthString) {
		boolean valid = true;
		try {
			FULL_DATE_FORMAT.setLenient(false);
			FULL_DATE_FORMAT.parse(String.format("%s/%s/%s", dobDayOfMonthString, dobMonthString, dobYearString));
		} catch (Exception ex) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Text shorter than four characters is an age in years: it becomes January 1 of the current
	 * year minus that age, keeping the current time of day. Longer text is split on '/' or '-':
	 * one part is a year, two parts a month and year, and three parts a full date checked by
	 * isValidDate. When inputYearAllowed is false, a last part shorter than four characters is
	 * refused. Any failure is rethrown as a RuntimeException that carries only the message.
	 */
	public static Date buildDateOfBirth(String text, boolean inputAgeAllowed, boolean inputYearAllowed)
			throws RuntimeException {
		if (!ValidationUtil.containsText(text))
			return null;
		try {
			if (text == null) {
				return new Date();
			}
			Date returnedDate = null;
			Calendar cal = Calendar.getInstance();
			int code = -1;

			if (text.length() < 4) {
				// age
				if (inputAgeAllowed) {
					Calendar now = Calendar.getInstance();

					// now keeps the current time
					now.setTime(new Date());

					// getting first day of the year
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MONTH, Calendar.JANUARY);

					// Non-numeric text throws NumberFormatException here, and the catch below
					// rewraps it.
					int age = Integer.parseInt(text);

					// must set year after month and day, or it will set to wrong
					// day
					cal.set(Calendar.YEAR, now.get(Calendar.YEAR) - age);

					code = AGE;

					returnedDate = cal.getTime();
				}
			} else {
				// D/M/Y, M/Y or Y formats
				String[] parts = text.split("[/\\-]");
				// A single part is parsed with the yyyy pattern.
				if (parts.length == 1) {
					returnedDate = DateUtils.parseDate(text, new String[] { "yyyy" });
					code = YEAR;
				} else if (parts.length == 2) {
					if (!inputYearAllowed && parts[1].length() < 4)
						throw new Exception("short years are not accepted: " + parts[1]);

					if (inputYearAllowed) {
						returnedDate = DateUtils.parseDate(text, new String[] { "M/y", "M\\y", "M-y", "M.y" });
					} else {
						returnedDate = DateUtils.parseDate(text, new String[] { "M/yyyy", "M\\yyyy", "M-yyyy", "M.yyyy" });
					}
					code = MON_YEAR;
				} else {
					if (!inputYearAllowed && parts[2].length() < 4)
						throw new Exception("short years are not accepted: " + parts[2]);

					// The check runs before parsing because DateUtils.parseDate parses leniently
					// and would roll 31/2 over into March.
					if (!isValidDate(parts[2], parts[1], parts[0]))
						throw new Exception("Invalid date value: " + text);

					if (inputYearAllowed) {
						returnedDate = DateUtils.parseDate(text, new String[] { "d/M/y", "d\\M\\y", "d.M.y", "d-M-y" });
					} else {
						returnedDate = DateUtils.parseDate(text, new String[] { "d/M/yyyy", "d\\M\\yyyy", "d.M.yyyy", "d-M-yyyy" });
					}
					code = DAY_MON_YEAR;
				}
			}

			// the seconds field records which input form was used
			cal.setTime(returnedDate);
			// formatDOB reads this code back; since the codes run from 0 to 3, the stored instant
			// moves by at most three seconds.
			cal.set(Calendar.SECOND, code);

			return cal.getTime();
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * A null date gives ""; the YEAR and AGE codes print the year after a fixed prefix, MON_YEAR
	 * prints MM/yyyy, and any other value prints dd/MM/yyyy.
	 */
	public static String formatDOB(Date dob) {
		if (dob == null) {
			return "";
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dob);
			int code = calendar.get(Calendar.SECOND);

			if ((code == YEAR || code == AGE)) {
				return "năm " + YEAR_OUTPUT_FORMAT.format(dob);
			} else if (code == MON_YEAR) {
				return MONTH_YEAR_OUTPUT_FORMAT.format(dob);
			}
			return FULL_DATE_OUTPUT_FORMAT.format(dob);
		}
	}

	/**
	 * Chooses the wording by unit (Month, Year, or days for any other unit) and fills in the
	 * value; a null age gives "".
	 */
	public static String formatAge(Age age) {
		if (age == null)
			return "";

		String format = "";
		switch (age.getUnit()) {
		case Month:
			format = "%d tháng";
			break;
		case Year:
			format = "%d tuổi";
			break;
		default:
			format = "%d ngày";
		}

		return String.format(format, age.getValue());
	}

	public static String formatAge(Date dob) {
		return formatAge(Age.fromDOB(dob));
	}

	/**
	 * Time elapsed since the date is cut down to whole units, e.g. 90 minutes gives 1 hour. Under
	 * a minute, or a future date, gives ""; from seven days on, the date is appended in
	 * dd/MM/yyyy.
	 */
	public static String formatFrienlyDate(Date date) {
		Date now = new Date();
		if (date == null)
			return "";

		long time = now.getTime() - date.getTime();
		if (time < ONE_MINUTE)
			return "";
		if (time < ONE_HOUR) {
			return String.format("cách đây %d phút", Math.round(time / ONE_MINUTE));
		}

		if (time < ONE_DAY) {
			return String.format("cách đây %d giờ", Math.round(time / ONE_HOUR));
		}

		if (time < ONE_DAY * 7) {
			return String.format("cách đây %d ngày", Math.round(time / ONE_DAY));
		}

		return String.format("cách đây %d ngày (%s)", Math.round(time / ONE_DAY), FULL_DATE_OUTPUT_FORMAT.format(date));
	}

	public static String formatYear(Date date) {
		return YEAR_OUTPUT_FORMAT.format(date);
	}

	/**
	 * Both String.valueOf and append render null as "null", e.g. (null, "B") gives "null B".
	 */
	public static String formatFullName(String familyName, String givenName) {
		return new StringBuilder(String.valueOf(familyName)).append(" ").append(givenName).toString();
	}

	/**
	 * Uses whole units from integer division, e.g. 1536 gives "1KB" and 5242880 gives "5MB".
	 */
	public static String formatFileSize(int size) {
		if (size < 1024) {
			return size + "B";
		} else {
			int kb = size / 1024;
			if (kb < 1024) {
				return kb + "KB";
			} else {
				return (kb / 1024) + "MB";
			}
		}
	}

	/**
	 * Applies the lowercase pattern, then its uppercased form with an uppercased replacement, so
	 * capitals map to capitals; e.g. "[dđ]" becomes "[DĐ]", which gives "D".
	 */
	private static final String replaceVN(String original, String pattern, String to) {
		return original.replaceAll(pattern, to).replaceAll(pattern.toUpperCase(), to.toUpperCase());
	}

	/**
	 * convert "nước uống" to "nuoc uong"
	 */
	public static String stemVietnamese(String original) {
		// A null input gives "" instead of throwing.
		if (original == null)
			return "";

		original = replaceVN(original, "[aáàảãạăắằẳẵặâấầẩẫậ]", "a");
		original = replaceVN(original, "[eéèẻẽẹêếềểễệ]", "e");
		original = replaceVN(original, "[iíìỉĩị]", "i");
		original = replaceVN(original, "[yýỳỷỹỵ]", "y");
		original = replaceVN(original, "[uúùủũụưứừửữự]", "u");
		original = replaceVN(original, "[oóòỏõọôốồổỗộơớờởỡợ]", "o");
		original = replaceVN(original, "[dđ]", "d");

		return original;
	}
}
