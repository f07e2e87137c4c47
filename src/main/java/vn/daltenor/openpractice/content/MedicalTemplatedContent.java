/*
 * Pairs a map of stored values with the schema they belong to; the no-argument form leaves both
 * null, and the fields are package-private.
 */
package vn.daltenor.openpractice.content;

import java.util.Map;

import vn.daltenor.op.service.model.MedicalValueSchema;

public class MedicalTemplatedContent {
	public MedicalTemplatedContent(Map<String, String> valueMap,
			MedicalValueSchema schema) {
		this.valueMap = valueMap;
		this.schema = schema;
	}

	public MedicalTemplatedContent() {

	}

	Map<String, String> valueMap;
	MedicalValueSchema schema;

}
