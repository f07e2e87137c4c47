/*
 * Edits a lab value made of a number plus one choice from the schema's list of enum values.
 * initView inflates the layout, adds a spinner filled from the schema and shows the unit. initWith
 * loads a stored value into both fields, updateValue writes them back, and isValidValue checks
 * both before use. initView must have run before the other methods, since they use the fields it
 * sets.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.Spinner;

import java.util.ArrayList;

import org.apache.commons.lang.math.NumberUtils;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.openpractice.R;

public class EnumWithNumberLabValueEditor extends AbstractLabValueEditor {

	private EditText numberEdit;
	private Spinner enumSpinner;
	
	public EnumWithNumberLabValueEditor(Context context, MedicalValueSchema schema) {
		super(context, schema);
	}

	protected void initView(MedicalValueSchema schema) {
		LayoutInflater.from(getContext()).inflate(R.layout.enum_with_number_lab_value_editor, this);
		this.numberEdit = (EditText) this.findViewById(R.id.enumWithNumberEditText);
		
		LinearLayout enumLinearLayout = (LinearLayout) this.findViewById(R.id.enumWithNumberLinearLayout);
		
		this.enumSpinner = new Spinner(this.getContext());
		
		this.enumSpinner.setItems(new ArrayList<String>(schema.getEnumValuesAsList()));
		enumLinearLayout.addView(this.enumSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView unitTextView = (TextView) this.findViewById(R.id.enumWithNumberTextView);
		
		// With no unit, the text view keeps whatever text the layout gives it.
		if (schema.getUnit() != null) {
			unitTextView.setText(schema.getUnit());
		}//end if
	}

	@Override
	public void updateValue(BaseMedicalValue value) {
		try {
			// Both setters sit inside one try, so unparseable text (including an empty field)
			// skips the enum setter too and leaves the value unchanged.
			value.setNumberValue(Double.parseDouble(this.numberEdit.getText().toString()));
			value.setEnumValue(this.enumSpinner.getSelectedItem().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initWith(BaseMedicalValue value) {
		// The number is narrowed to float before formatting, so only float precision is shown.
		String numberValue = FormatUtil.formatQuantity((float) value.getNumberValue());
	

		// A stored -1 is shown as an empty field instead of "-1"; the float cast means the check
		// compares after narrowing.
		if ((float) value.getNumberValue() == -1.0F) {
			numberValue = "";
		}//end if
		
			this.numberEdit.setText(numberValue);
			this.enumSpinner.setSelectedItem(value.getEnumValue());
		
	}

	@Override
	public void requestEditorFocus() {
		// Focus goes to the number field because the spinner already has a choice.
		this.numberEdit.requestFocus();
	}

	@Override
	public boolean isValidValue() {
		Editable editable = this.numberEdit.getText();
		// This accepts a number, such as "3.5" or "-2", with an item selected.
		return this.enumSpinner != null
				&& this.enumSpinner.getSelectedItem() != null
				&& ValidationUtil.containsText(editable.toString())
				&& NumberUtils.isNumber(editable.toString());
	}

}
