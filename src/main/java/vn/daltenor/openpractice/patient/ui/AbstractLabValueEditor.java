/*
 * Base for a LinearLayout that edits one lab value described by a MedicalValueSchema.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.widget.LinearLayout;

import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.MedicalValueSchema;

public abstract class AbstractLabValueEditor extends LinearLayout {

	public AbstractLabValueEditor(Context context,
	    MedicalValueSchema valueSchema) {
		super(context);
		// Runs inside the constructor, before subclass field initializers, so initView must not
		// depend on fields that a subclass initializes itself.
		initView(valueSchema);
	}

	protected abstract void initView(MedicalValueSchema valueSchema);
	public abstract void initWith(BaseMedicalValue value);
	public abstract void updateValue(BaseMedicalValue v);
	public abstract void requestEditorFocus();
	
	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean isValidValue() {
	  return false;
	}
	

}
