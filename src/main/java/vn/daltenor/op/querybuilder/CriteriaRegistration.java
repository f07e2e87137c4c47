/*
 * Builds a static catalogue of the criteria that can be applied to each model class. Patient and
 * MedicalSession each get a list of Registration entries. Each entry pairs a lowercase label with
 * a criterion class and named Property values. Nothing is available until registry() has run.
 */
package vn.daltenor.op.querybuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.daltenor.op.querybuilder.Registration.Property;
import vn.daltenor.op.service.model.Age;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MaritalStatus;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.rio.service.model.BaseModelObject;

public class CriteriaRegistration {
	/**
	 * Shared by every caller and filled only through regirtryRegistration. Readers see whatever
	 * registry() last stored.
	 */
	private static Map<Class<? extends BaseModelObject>, List<Registration>> supportedCriteriaRegistration = new HashMap<Class<? extends BaseModelObject>, List<Registration>>();
	
	/**
	 * Running this again replaces both lists with new instances. The Date defaults are taken at
	 * the moment it runs.
	 */
	public static void registry() {
		List<Registration> registrationList = new ArrayList<>();
		
		// Property names such as "age" and "value" match setters shown on AgePropertyCriteria and
		// DatePropertyCriteria (setAge, setValue). The enumValue given here is Male.
		registrationList.add(new Registration("giới tính", EnumPropertyCriteria.class, 
				new Property("fieldName", "gender"),
				new Property("fieldDisplayName", "Giới tính"),
				new Property("enumClass", Gender.class),
				new Property("enumValue", Gender.Male)));
		
		registrationList.add(new Registration("tình trạng hôn nhân", EnumPropertyCriteria.class, 
				new Property("fieldName", "maritalStatus"),
				new Property("fieldDisplayName", "Tình trạng hôn nhân"),
				new Property("enumClass", MaritalStatus.class),
				new Property("enumValue", MaritalStatus.Single)));
		
		registrationList.add(new Registration("họ tên", StringPropertyCriteria.class, new Property("fieldName", "fullName"), new Property("fieldDisplayName", "Họ tên")));
		registrationList.add(new Registration("khu vực", StringPropertyCriteria.class, new Property("fieldName", "place"), new Property("fieldDisplayName", "Khu vực")));
		registrationList.add(new Registration("ngày sinh", DatePropertyCriteria.class, new Property("fieldName", "dob"), new Property("fieldDisplayName", "Ngày sinh"), new Property("value", new Date())));
		// Uses the same "dob" field as the date-of-birth entry, because age is matched by turning
		// it into a date-of-birth range.
		registrationList.add(new Registration("tuổi", AgePropertyCriteria.class, new Property("fieldName", "dob"), new Property("fieldDisplayName", "Tuổi"), new Property("age", new Age())));

		// Refers to MedicalSession by class name and gives the constraint as plain strings,
		// "patient.id" and "<parent>.id".
		registrationList.add(new Registration("phiên khám", SubQuery.class,
				new Property("constraintPropertyName", "patient.id"),
				new Property("constraintPropertyValue", "<parent>.id"),
				new Property("targetModelClassName", MedicalSession.class.getName()),
				new Property("targetModelDisplayName", "Phiên khám")));
		
		regirtryRegistration(Patient.class, registrationList);
		
		// A fresh list is required because the Patient list object was stored in the map as it is.
		// Clearing and reusing it would change the Patient entry.
		registrationList = new ArrayList<>();
		registrationList.add(new Registration("cận lâm sàng", LabValueCriteria.class, new Property("fieldDisplayName", "Cận lâm sàng")));
		registrationList.add(new Registration("sinh hiệu", VitalSignalCriteria.class, new Property("fieldDisplayName", "Sinh hiệu")));
		registrationList.add(new Registration("giá trị tính toán tự động", CalculatedMedicalValueCriteria.class, new Property("fieldDisplayName", "Giá trị tính toán tự động")));
		registrationList.add(new Registration("kế hoạch điều trị", StringPropertyCriteria.class, new Property("fieldName", "plan"), new Property("fieldDisplayName", "Kế hoạch điều trị")));
		// The only entry that presets the operator (like), marks it fixed and sets an autocomplete
		// category ("icd").
		registrationList.add(new Registration("mã bệnh theo ICD10", StringPropertyCriteria.class, new Property("fieldName", "diseaseCode"), new Property("fieldDisplayName", "Mã bệnh"), new Property("operator", Operator.like), new Property("autoCompleteCategory", "icd"), new Property("fixedOperator", true)));
		
		registrationList.add(new Registration("Kết quả khám thực thể", StringPropertyCriteria.class, new Property("fieldName", "diagnosis"), new Property("fieldDisplayName", "Khám thực thể")));
		
		registrationList.add(new Registration("thời điểm bắt đầu", DatePropertyCriteria.class, new Property("fieldName", "startTime"), new Property("fieldDisplayName", "Thời điểm bắt đầu"), new Property("value", new Date())));
		
		regirtryRegistration(MedicalSession.class, registrationList);
	}
	
	/**
	 * Map.put replaces any list already registered for the class.
	 */
	private static void regirtryRegistration(Class<? extends BaseModelObject> clazz, List<Registration> registrationList) {
		getSupportedCriteriaRegistration().put(clazz, registrationList);
	}
	
	public static Map<Class<? extends BaseModelObject>, List<Registration>> getSupportedCriteriaRegistration() {
		return supportedCriteriaRegistration;
	}
}
