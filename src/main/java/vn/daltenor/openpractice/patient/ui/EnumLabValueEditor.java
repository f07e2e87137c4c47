/*
 * Edits a lab value whose schema lists the allowed values. It shows a spinner filled from the
 * schema's enum values, with the schema's unit in a label beside it. initWith selects the stored
 * enum value, updateValue writes the selected one back, and isValidValue requires that a selection
 * exists.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.Spinner;

import java.util.ArrayList;

import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.openpractice.R;

public class EnumLabValueEditor extends AbstractLabValueEditor {
	private Spinner enumSpinner;
	
	public EnumLabValueEditor(Context context, MedicalValueSchema schema) {
		super(context, schema);
	}

	@Override
	protected void initView(MedicalValueSchema schema) {
		LayoutInflater.from(getContext()).inflate(R.layout.enum_lab_value_editor, this);
		LinearLayout enumLayout = (LinearLayout) findViewById(R.id.enumLabValueLayout);
		enumSpinner = new Spinner(getContext());
		TextView enumUnitTextView = (TextView) findViewById(R.id.enumLabValueTextView);
		enumSpinner.setItems(new ArrayList<String>(schema.getEnumValuesAsList()));
		enumLayout.addView(enumSpinner,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// With no unit, the label keeps the text set in the layout.
		if (schema.getUnit() != null) {
			enumUnitTextView.setText(schema.getUnit());
		}
	}

	@Override
	public void updateValue(BaseMedicalValue value) {
		// Call only when isValidValue is true: with nothing selected, toString on the null item
		// throws.
		value.setEnumValue(enumSpinner.getSelectedItem().toString());
	}

	@Override
	public void initWith(BaseMedicalValue value) {
		enumSpinner.setSelectedItem(value.getEnumValue());
	}

	@Override
	public void requestEditorFocus() {
		enumSpinner.requestFocus();
	}

	@Override
	public boolean isValidValue() {
		// The null check on the spinner covers a call made before initView has created it.
		return enumSpinner != null && enumSpinner.getSelectedItem() != null; 
	}

}
