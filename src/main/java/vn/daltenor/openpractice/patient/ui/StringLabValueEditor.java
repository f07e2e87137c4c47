/*
 * Edits a lab value whose schema holds free text, with the schema's unit shown beside the input.
 * initWith loads the value's string into the field. updateValue writes the field's raw, untrimmed
 * text back. isValidValue accepts the entry only when ValidationUtil finds text in it.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.openpractice.R;

public class StringLabValueEditor extends AbstractLabValueEditor {
	
	private EditText labValueString;

	public StringLabValueEditor(Context context, MedicalValueSchema schema) {
		super(context, schema);
	}

	@Override
	protected void initView(MedicalValueSchema schema) {
		LayoutInflater.from(getContext()).inflate(R.layout.sring_lab_value_editor, this);
		
		labValueString = (EditText) findViewById(R.id.stringLabValueEditText);
		TextView unitTextView = (TextView) findViewById(R.id.stringLabValueTextView);
		
		// The label is blanked first, so a schema with a null unit shows an empty label rather
		// than leftover layout text.
		unitTextView.setText("");
		if (schema.getUnit() != null) {
			unitTextView.setText(schema.getUnit());
		}
	}

	@Override
	public void updateValue(BaseMedicalValue value) {
		// The text is stored as typed, without trimming.
		String stringValue = labValueString.getText().toString();
		
		value.setStringValue(stringValue);
	}

	@Override
	public void initWith(BaseMedicalValue value) {
		labValueString.setText(value.getStringValue());
	}

	@Override
	public void requestEditorFocus() {
		labValueString.requestFocus();
		
	}

	@Override
	public boolean isValidValue() {
		return ValidationUtil.containsText(labValueString.getText().toString());
	}

}
