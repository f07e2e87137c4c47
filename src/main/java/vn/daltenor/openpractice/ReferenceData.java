/*
 * Holds reference data from the medical service in static fields shared across the app: coded
 * diseases, medical value schemas, allergies and calculation specifications, plus lookup maps
 * built from them. refresh fetches each set in turn with blocking service calls, publishing a
 * progress message through Invoker before the disease and schema loads. The lookup methods read
 * only what the last refresh stored, so refresh has to run before they return anything useful.
 * Until then allSchemas and the three grouped maps are null, and their getters return null.
 */
package vn.daltenor.openpractice;

import android.app.Activity;

import com.vn.daltenor.iinterface.ISummarizer;
import com.vn.daltenor.invoker.Invoker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.op.service.model.CalculationSpecification;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.MedicalServiceCategory;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class ReferenceData {
	private static List<MedicalValueSchema> allSchemas;
	private static Map<String, List<Disease>> diseaseMapByName;
	private static Map<String, List<Disease>> diseaseMapByCode;
	private static Map<String, MedicalValueSchema> medicalMap = new HashMap<String, MedicalValueSchema>();
	private static List<CalculationSpecification> calculationSpecs = new ArrayList<CalculationSpecification>();
	private static Map<String, Disease> diseaseCodeMap = new HashMap<String, Disease>();
	private static List<Disease> codedDiseases = new ArrayList<Disease>();
	private static List<Allergy> allergies = new ArrayList<Allergy>();
	private static Map<String, List<MedicalValueSchema>> medicalValueSchemaMap;

	public static void refresh(Activity context) {
		final long now = System.currentTimeMillis();

		// Lists filled with addAll are emptied first so that a repeated refresh does not append
		// duplicates.
		diseaseCodeMap.clear();
		codedDiseases.clear();
		calculationSpecs.clear();

		IMedicalService medicalService = ServiceFactory
				.get(IMedicalService.class);

		Invoker.publishMessage("Tải danh sách mã bệnh...", context);
		// This local list shadows the static field; the static one is filled through the
		// class-qualified name on the next line.
		List<Disease> codedDiseases = medicalService.getAllCodedDiseases();
		ReferenceData.codedDiseases.addAll(codedDiseases);
		System.out.println("Coded disease size: " + codedDiseases.size());

		// Fresh maps are built on each refresh, so a caller still holding an earlier map keeps its
		// old contents.
		diseaseMapByName = new HashMap<String, List<Disease>>();
		diseaseMapByCode = new HashMap<String, List<Disease>>();
		for (Disease disease : codedDiseases) {
			// Codes are stored upper-cased so getDiseaseByICDCode matches "a10" and "A10" alike; a
			// later disease with the same code replaces the earlier one, and a null code throws
			// and stops the refresh.
			diseaseCodeMap.put(disease.getCode().toUpperCase(), disease);
			// pushToMap is given a summarizer that supplies the grouping key, here the disease
			// name and on the next call the code.
			OPClientUtil.pushToMap(diseaseMapByName, disease, new ISummarizer<Disease>() {
				@Override
				public String summarize(Disease object) {
					return object.getName();
				}
			});
			OPClientUtil.pushToMap(diseaseMapByCode, disease, new ISummarizer<Disease>() {
				@Override
				public String summarize(Disease object) {
					return object.getCode();
				}
			});
		}

		Invoker.publishMessage("Tải danh mục cận lâm sàng...", context);
		allSchemas = medicalService.getAllSchema();
		medicalValueSchemaMap = new HashMap<String, List<MedicalValueSchema>>();
		for (MedicalValueSchema schema : allSchemas) {
			medicalMap.put(schema.getCode(), schema);
			OPClientUtil.pushToMap(medicalValueSchemaMap, schema,
					new ISummarizer<MedicalValueSchema>() {
						@Override
						public String summarize(MedicalValueSchema object) {
							return object.getName();
						}
					});
		}

		allergies.clear();
		allergies.addAll(medicalService.getAllAllergies());

		calculationSpecs.addAll(medicalService
				.getAllCalculationSpecifications());

		long end = System.currentTimeMillis();
		long time = end - now;
		System.out.println("Ref Cost: " + time);
	}

	public static void clearAll() {
		// Lists are emptied in place and the two lookup maps cleared; the grouped maps by name,
		// code and schema name are not touched.
		clear(allSchemas);
		clear(allergies);
		clear(calculationSpecs);
		clear(codedDiseases);

		medicalMap.clear();
		diseaseCodeMap.clear();
	}

	public static Map<String, List<Disease>> getDiseaseMapByCode() {
		return diseaseMapByCode;
	}

	public static Map<String, List<Disease>> getDiseaseMapByName() {
		return diseaseMapByName;
	}

	/**
	 * The null check is needed because allSchemas stays null until the first refresh.
	 */
	private static void clear(Collection cols) {
		if (cols != null)
			cols.clear();
	}

	public static List<Allergy> getAllergies() {
		return allergies;
	}

	public static List<Disease> getCodedDiseases() {
		return codedDiseases;
	}

	public static Disease getDiseaseByICDCode(String code) {
		return code == null ? null : diseaseCodeMap.get(code.toUpperCase());
	}

	/**
	 * Matches schemas whose lower-cased name contains the trimmed, lower-cased query, keeps only
	 * vital signs or only non-vital-signs, sorts by name and, when subList is set, keeps the first
	 * 10; an empty query matches every schema in that group.
	 */
	public static List<MedicalValueSchema> searchMedicalValueSchemaByName(
			String name, boolean forVitalSigns, boolean subList) {
		List<MedicalValueSchema> matches = new ArrayList<MedicalValueSchema>();
		for (MedicalValueSchema schema : medicalMap.values()) {
			if (!schema.getName().toLowerCase()
					.contains(name.toLowerCase().trim()))
				continue;
			if ((forVitalSigns && schema.getMedicalServiceCategory() == MedicalServiceCategory.VitalSign)
					|| (!forVitalSigns && schema.getMedicalServiceCategory() != MedicalServiceCategory.VitalSign)) {
				matches.add(schema);
			}
		}

		Collections.sort(matches, new Comparator<MedicalValueSchema>() {

			@Override
			public int compare(MedicalValueSchema o1, MedicalValueSchema o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		if (subList && matches.size() > 10) {
			// The sublist is copied into a new list so the result does not stay a view over the
			// full match list.
			matches = new ArrayList<MedicalValueSchema>(matches.subList(0, 10));
		}

		return matches;
	}

	/**
	 * Codes missing from the schema map fall back to a calculation specification with that key,
	 * converted to a schema; with neither, the result is null.
	 */
	public static MedicalValueSchema findMedicalValueSchemaByCode(String code) {
		MedicalValueSchema schema;
		if (medicalMap.containsKey(code))
			schema = medicalMap.get(code);
		else {
			CalculationSpecification spec = getCalculationSpecByKey(code);
			schema = spec == null ? null : spec.getAsSchema();
		}
		return schema;
	}

	public static CalculationSpecification getCalculationSpecByKey(String key) {
		// Linear scan over all specifications; the first one whose key equals the argument is
		// returned.
		for (CalculationSpecification spec : calculationSpecs) {
			if (spec.getKey().equals(key)) {
				return spec;
			}
		}
		return null;
	}

	public static List<MedicalValueSchema> getAllMedicalValueSchemas() {
		return allSchemas;
	}

	public static Map<String, List<MedicalValueSchema>> getMedicalValueSchemaMap() {
		return medicalValueSchemaMap;
	}
}
