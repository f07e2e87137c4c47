/*
 * Edits a numeric lab value through one text field, with the schema's unit label beside it.
 * initView inflates the layout and sets numberEditText, which every other method uses, so it has
 * to run first. initWith fills the field from a value, isValidValue checks the text, and
 * updateValue parses the text back into the value as a double.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang.math.NumberUtils;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.openpractice.R;

public class NumberLabValueEditor extends AbstractLabValueEditor {

	public NumberLabValueEditor(Context context, MedicalValueSchema schema) {
		super(context, schema);
	}

	private EditText numberEditText;
	
	@Override
	public void updateValue(BaseMedicalValue value) {
		try {
			// Text that cannot be parsed leaves the value's number as it was; the exception is
			// only printed.
			value.setNumberValue(Double.parseDouble(this.numberEditText.getText().toString()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initWith(BaseMedicalValue value) {
		// A stored -1 is shown as an empty field; any other number is cast to float and formatted
		// by FormatUtil.formatQuantity.
		String init = FormatUtil.formatQuantity((float)value.getNumberValue());
		if((float)value.getNumberValue() == -1){
			init = "";
		}
		numberEditText.setText(init);
		
	}
	
	@Override
	protected void initView(MedicalValueSchema schema) {
		LayoutInflater.from(getContext()).inflate(R.layout.number_lab_value_editor, this);
		this.numberEditText = (EditText) findViewById(R.id.numberLabValueEditText);
		TextView unitTextView = (TextView) findViewById(R.id.numberLabValueTextView);
		// Without a unit, the label keeps the text from the layout.
		if(schema.getUnit()!=null){
			unitTextView.setText(schema.getUnit());	
		}
	}

	@Override
	public boolean isValidValue() {
		Editable value = numberEditText.getText();
		// What parses as a number passes, e.g. "5.6", as updateValue parses doubles.
		return ValidationUtil.containsText(value.toString()) && NumberUtils.isNumber(value.toString());
	}

	@Override
	public void requestEditorFocus() {
		this.numberEditText.requestFocus();
	}

}
