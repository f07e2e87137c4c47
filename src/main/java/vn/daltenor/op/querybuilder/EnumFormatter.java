/*
 * Turns gender, marital status, operator and age-unit enums into Vietnamese display labels.
 */
package vn.daltenor.op.querybuilder;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.op.service.model.Age;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MaritalStatus;

public class EnumFormatter extends FormatUtil {
	public static String format(Gender gender) {
		// A null gender gives the all-genders label. Anything other than Female or Male gives the
		// unknown label.
		return gender == null ? "<Tất cả giới tính>" : gender == Gender.Female ? "Nữ" : gender == Gender.Male ? "Nam" : "Không biết";
	}
	
	public static String format(MaritalStatus m) {
		// Null and any status other than Married or Single give the undetermined label.
		return m == MaritalStatus.Married ? "Đã kết hôn" : m == MaritalStatus.Single ? "Độc thân" : "Không xác định";
	}
	
	public static String format(Operator o) {
		// Operators with no case below return the empty string.
		String result = "";
		switch (o) {
		case eq:
			result = "bằng";
			break;
		case gt:
			result = "lớn hơn";
			break;
		case ge:
			result = "lớn hơn hoặc bằng";
			break;
		case lt:
			result = "nhỏ hơn";
			break;
		case le:
			result = "nhỏ hơn hoặc bằng";
			break;
		case like:
			result = "giống";
			break;
		case startsWith:
			result = "bắt đầu với";
			break;
		case exists:
			result = "tồn tại";
			break;
		case notExists:
			result = "không tồn tại";
			break;
		}
		return result;
	}
	
	public static String format(Age.AgeUnit a) {
		// Anything other than Day or Month, null included, gives the years label.
		return a == Age.AgeUnit.Day ? "Ngày" : a == Age.AgeUnit.Month ? "Tháng" : "Tuổi";
	}
	
	/**
	 * Dispatches on the runtime type to the matching overload. null and other enum types return
	 * "".
	 */
	public static String format(Enum enumValue) {
		String result = "";
		if (enumValue instanceof Gender) {
			result = format((Gender)enumValue);
		} else if (enumValue instanceof MaritalStatus) {
			result = format((MaritalStatus)enumValue);
		} else if (enumValue instanceof Operator) {
			result = format((Operator)enumValue);
		} else if (enumValue instanceof Age.AgeUnit) {
			result = format((Age.AgeUnit)enumValue);
		} else {
			return "";
		}
		return result;
	}
}
