/*
 * Turns enum values from the service model and query builder into Vietnamese display labels, with
 * one static overload per enum type. The overload is picked at compile time from the argument's
 * declared type. format(Enum) adds a runtime instanceof dispatch for callers that hold only an
 * Enum, and it covers Gender, MaritalStatus and Operator.
 */
package vn.daltenor.commons;

import vn.daltenor.op.querybuilder.Operator;
import vn.daltenor.op.service.model.Age;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MaritalStatus;
import vn.daltenor.op.service.model.PaymentType;

public class Formatter extends FormatUtil {
    /**
     * A null gender yields the bracketed all-genders placeholder, so a filter with no gender
     * chosen can still be shown; any non-null value other than Female or Male gets the unknown
     * label.
     */
    public static String format(Gender gender) {
        return gender == null ? "<Tất cả giới tính>" : (gender == Gender.Female ? "Nữ" : (gender == Gender.Male ? "Nam" : "Không biết"));
    }

    /**
     * Null and any value besides Married or Single share the undetermined label; unlike the Gender
     * overload, null has no placeholder of its own.
     */
    public static String format(MaritalStatus maritalStatus) {
        return maritalStatus == MaritalStatus.Married ? "Đã kết hôn" : 
            (maritalStatus == MaritalStatus.Single ? "Độc thân" : "Không xác định");
    }
    
    /**
     * Only Day and Month are checked, so every other unit, and null, falls to the age label.
     */
    public static String format(Age.AgeUnit ageUnit) {
        return ageUnit == Age.AgeUnit.Day ? "Ngày" : (ageUnit == Age.AgeUnit.Month ? "Tháng" : "Tuổi");
    }
    
    public static String format(PaymentType paymentType) {
        String result = "";
        // Switching on a null paymentType throws NullPointerException; a constant with no case
        // leaves the empty string.
        switch (paymentType) {
        case Extra:
            result = "Loại khác";
            break;
        case MedicalSession:
            result = "Khám bệnh";
            break;
        case Procedure:
            result = "Thủ thuật/lâm sàng";
            break;
        case MedicalValue:
            result = "Cận lâm sàng";
            break;
        case Drug:
            result = "Thuốc";
            break;
        // LabValue gets the same label as MedicalValue, so the two cannot be told apart in output.
        case LabValue:
            result = "Cận lâm sàng";
            break;
        default:
            break;
        }
        return result;
    }
    
    public static String format(Operator operator) {
        String result = "";
        // Comparison operators map to math symbols, ne to the not-equal sign, and the text and
        // existence operators to words; a null operator throws NullPointerException, and unlisted
        // constants give an empty string.
        switch (operator) {
        case eq:
            result = "=";
            break;
        case gt:
            result = ">";
            break;
        case ge:
            result = ">=";
            break;
        case lt:
            result = "<";
            break;
        case le:
            result = "<=";
            break;
        case ne:
            result = "≠";
            break;
        case like:
            result = "chứa";
            break;
        case startsWith:
            result = "bắt đầu với";
            break;
        case exists:
            result = "Có";
            break;
        case notExists:
            result = "Không có";
            break;
        default:
            break;
        }
        return result;
    }
    
    /**
     * AgeUnit, PaymentType and every other enum fall through to the empty string, and so does null
     * because instanceof is false for null; the casts select the specific overload, since an
     * uncast call would recurse into this method.
     */
    public static String format(Enum value) {
        String result = "";
        if (value instanceof Gender) {
            result = format((Gender)value);
        } else if (value instanceof MaritalStatus) {
            result = format((MaritalStatus)value);
        } else if (value instanceof Operator) {
            result = format((Operator)value);
        }
        return result;
    }
}
