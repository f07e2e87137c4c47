/*
 * A lab value editor that builds no view of its own. Every hook is empty, so it never writes into
 * a value or takes focus, and isValidValue always accepts.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;

import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;

public class MemoLabValueEditor extends AbstractLabValueEditor {

	public MemoLabValueEditor(Context context, MedicalValueSchema schema) {
		super(context, schema);
	}

	@Override
	protected void initView(MedicalValueSchema schema) {
		
	}

	@Override
	public void updateValue(BaseMedicalValue value) {
		
	}

	@Override
	public void initWith(BaseMedicalValue value) {
		
	}

	@Override
	public void requestEditorFocus() {
		
	}

	@Override
	public boolean isValidValue() {
		return true;
	}

}
