/*
 * Shows a list of medical values, each row with the schema name, the formatted value in bold, a
 * category or calculator icon and a reference range hint. Each row looks up its schema by the
 * value's code, and a row with no data or no known schema only has its icon made visible.
 * Calculated values take the calculator icon, and their hint shows only for Number, Enum and
 * EnumWithNumber schemas.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import org.apache.commons.lang.StringEscapeUtils;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.CalculatedMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.ValueType;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.util.OPClientUtil;

public class LabValueListView extends ListView<BaseMedicalValue> {
	
	 public LabValueListView(Context context) {
		 super(context);
	}

	 @Override
	protected int getItemLayoutId() {
		return R.layout.lab_value_item;
	}
	 
	/**
	 * Gives the schema hint only for Number, Enum and EnumWithNumber types, and an empty string
	 * for other types or an unknown code.
	 */
	private String getHint(String code) {
		MedicalValueSchema schema = ReferenceData
				.findMedicalValueSchemaByCode(code);

		if (schema == null) {
			return "";
		}//end if

		if (schema.getType() == ValueType.Number
				|| schema.getType() == ValueType.Enum
				|| schema.getType() == ValueType.EnumWithNumber) {
			return schema.getHint();
		}//end if

		return "";
	}

	@Override
	protected void setupItem(int index, BaseMedicalValue data, View view) {
		ImageView icon = (ImageView) view.findViewById(R.id.lab_value_icon);
		TextView name = (TextView) view.findViewById(R.id.name_medical_session_detail_labvalues);
		TextView hint = (TextView) view.findViewById(R.id.reference_data_medical_session_detail_labvalues);
	
		
		// The icon is made visible before the null checks, so rows without data or schema keep
		// their text as it was.
		icon.setVisibility(View.VISIBLE);
		if (data != null) {
			MedicalValueSchema medicalValueSchema = ReferenceData.findMedicalValueSchemaByCode(data.getCode());
			
			if (medicalValueSchema != null) {
				String value = OPClientUtil.formatMedicalValue(data);
				String displayValue = medicalValueSchema.getName();
				// Only the value is escaped, so a character such as "<" in it shows literally
				// while the added bold tags stay markup.
				value = StringEscapeUtils.escapeHtml(value);
				// A schema named "Glucose" with value "5.2" shows "Glucose: 5.2" with the number
				// bold; an empty value shows the name alone.
				name.setText(Html.fromHtml(new StringBuilder().append(displayValue)
						.append(ValidationUtil.containsText(value) ? ": <b>" + value + "</b>" : "").toString()));
				
				String hintText = medicalValueSchema.getHint();
				
				int iconResId;
				
				// Calculated values use the calculator icon and the type-filtered hint; others use
				// their service category's icon.
				if (data instanceof CalculatedMedicalValue) {
					iconResId = R.drawable.calculator;
					hintText = this.getHint(data.getCode());
				} else {
					iconResId = LabValuesView.getCategoryResourceId(medicalValueSchema.getMedicalServiceCategory());
				}//end if
				
				icon.setImageResource(iconResId);
				
				// An empty hint clears the line instead of leaving a bare label.
				if (!ValidationUtil.containsText(hintText)) {
					hint.setText("");
				} else {
				
					hint.setText("Giá trị tham chiếu: " + hintText);
				}//end if
			}
		}
	}
	
}
