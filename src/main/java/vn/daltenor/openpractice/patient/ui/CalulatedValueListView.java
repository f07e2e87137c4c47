/*
 * Binds each CalculatedMedicalValue to one calculated_value_item row, filling three TextViews: the
 * formatted value, a reference hint from the value's schema, and a display name built from the
 * value's code.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import vn.daltenor.op.service.model.CalculatedMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.ValueType;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.util.OPClientUtil;

public class CalulatedValueListView extends ListView<CalculatedMedicalValue>{


	public CalulatedValueListView(Context context) {
        super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.calculated_value_item;
	}

	/**
	 * Looks up the schema by code and returns its hint only for Number, Enum and EnumWithNumber
	 * types. An unknown code or any other type gives "", so the reference TextView is cleared
	 * rather than left unset.
	 */
	private String getHint(String code){
		MedicalValueSchema schema = ReferenceData.findMedicalValueSchemaByCode(code);
		String hint = "";
		if(schema != null && (schema.getType() == ValueType.Number ||
				schema.getType() == ValueType.Enum || schema.getType() == ValueType.EnumWithNumber)){
			hint = schema.getHint();
		}

		return hint;
	}

	@Override
	protected void setupItem(int index, CalculatedMedicalValue data, View view) {
		// A null item leaves the row's views untouched.
		if(data != null){
			String result = OPClientUtil.formatMedicalValue(data);

			// Drops one leading "?" from the formatted text, e.g. "?12.5" shows as "12.5". A null
			// result skips the check and is passed to setText unchanged.
			if(result!=null && result.startsWith("?")){
				result = result.substring(1);
			}
			TextView resultTextView = (TextView) view.findViewById(R.id.result_medical_session_detail_calculatedvalues);
			resultTextView.setText(result);

			TextView referenceDataTextView = (TextView) view.findViewById(R.id.reference_data_medical_session_detail_calculatedvalues);
			referenceDataTextView.setText(getHint(data.getCode()));

			String name = OPClientUtil.formatMedilcaValueName(data.getCode());
			TextView nameTextView = (TextView) view.findViewById(R.id.name_medical_session_detail_calculatedvalues);
			nameTextView.setText(name);

		}
	}

}
