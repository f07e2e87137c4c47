/*
 * Shows one lab value row, either for adding a new value or for editing an existing one. An adding
 * row offers an autocomplete of lab value schemas, and picking one builds the editor for that
 * schema's type. An editing row shows the stored value's schema name and opens its editor at once,
 * filled from the value. getLabValue combines the chosen schema with the editor's fields, and
 * isValidValue asks the editor.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.List;

import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.util.OPClientUtil;

public class LabValueItemEditorView extends LinearLayout {
	private LabValue value;
	private LinearLayout editorTextContainer;
	private LinearLayout editorContainer;
	private MedicalValueSchema schema;
	/**
	 * Stays null until a schema is chosen, and again whenever the schema's type matches no editor.
	 */
	private AbstractLabValueEditor currentEditor = null;

	public LabValueItemEditorView(Context context, LabValue value) {
		super(context);
		initView(value);
	}

	private void initView(LabValue value) {
		this.value = value;

		// Clears any earlier children so the layout is inflated into an empty row.
		removeAllViews();

		LayoutInflater.from(getContext()).inflate(
				R.layout.add_lab_value_item_view, this);

		this.editorTextContainer = (LinearLayout) findViewById(R.id.editTextContainer);
		this.editorContainer = (LinearLayout) findViewById(R.id.editorContainer);

		if (this.value == null) {
			initAddingView();
		} else {
			initEditingView();
		}//end if
	}

	
	private void initAddingView() {
		DynamicAutoCompleteEditTextView<MedicalValueSchema> labValueAutoComplete = new DynamicAutoCompleteEditTextView<MedicalValueSchema>(
				this.getContext()) {

			@Override
			protected void setupView(int index, MedicalValueSchema data,
					View view) {
				super.setupView(index, data, view);

				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);

				int padding = this.getResources().getDimensionPixelSize(
						R.dimen.list_item_padding);
				textView.setPadding(padding, padding, padding, padding);

				textView.setText(data.getName());
			}

		};

		MultiAutoCompleteTextView autoCompleteTextView = labValueAutoComplete
				.getAutoCompleteTextView();
		autoCompleteTextView.setTextColor(Color.BLACK);
		labValueAutoComplete.setHint("Tên cận lâm sàng");
		autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

		labValueAutoComplete
				.setContentProvider(new AbstractRankedMatchingContentProvider<MedicalValueSchema>() {

					@Override
					public List<MedicalValueSchema> getAvailableItems(
							String text) {
						
						// Candidates come from the reference map under the key
						// OPClientUtil.firstKey derives from the text; a key with no entry gives
						// null.
						return ReferenceData.getMedicalValueSchemaMap().get(OPClientUtil.firstKey(text));
					}
					@Override
					protected int getRankedMatching(String key,
							MedicalValueSchema value) {
						// Ranking compares the typed text with the schema name.
						return OPClientUtil.getRank(key, value.getName());
					}

					@Override
					public String summarize(MedicalValueSchema object) {
						return object.getName();
					}
				});

		labValueAutoComplete.setSupportMultiAutoComplete(false);

		labValueAutoComplete
				.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<MedicalValueSchema>() {

					@Override
					public void onItemSelected(MedicalValueSchema data) {
						// Each pick replaces the schema and the editor.
						initEditor(data);
					}
				});

		this.editorTextContainer.addView(labValueAutoComplete,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
	}

	private void initEditingView() {
		TextView labValueName = new TextView(this.getContext());
		labValueName.setTextColor(Color.BLACK);
		
		// The schema is found by the stored code and its name is shown as plain text, so an
		// editing row cannot change schema.
		MedicalValueSchema schema = ReferenceData
					.findMedicalValueSchemaByCode(this.value.getCode());
		labValueName.setText(schema.getName());
		initEditor(schema);
		this.editorTextContainer.addView(labValueName, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	}

	public LabValue getLabValue() {
		
	
				LabValue value = null;
				
				// An adding row builds a new LabValue on every call; an editing row changes the
				// instance passed to the constructor.
				if (this.value == null) {
					value = new LabValue();
				} else {
					value = this.value;
				}
				
				// With no schema chosen, as when text was typed but no suggestion picked, the
				// result is null.
				if (this.schema == null) {
					value = null;
				
				} else {
					
					value.setCode(this.schema.getCode());

					if (this.currentEditor != null) {
						// The editor copies its fields into the value under its own rules, so a
						// failed update can leave earlier contents in place.
						this.currentEditor.updateValue(value);
					}//end if
				}//end if
			
		
		return value;
	}
	
	/**
	 * A row is valid when its editor is valid. An adding row with no editor counts as valid, and
	 * getLabValue returns null for it if nothing was picked.
	 */
	public boolean isValidValue() {
		// An editing row whose schema type matched no editor reports invalid.
		return this.currentEditor == null ? this.value == null : this.currentEditor.isValidValue();
	}

	private void initEditor(MedicalValueSchema schema) {
		// The schema is kept before the switch, so getLabValue sets the code even when no editor
		// is built.
		this.schema = schema;
		this.currentEditor = null;
		
		switch (schema.getType()) {
		case Number:
			this.currentEditor = new NumberLabValueEditor(this.getContext(), schema);
			break;
			
		case Enum:
			this.currentEditor = new EnumLabValueEditor(this.getContext(), schema);
			break;
			
		case EnumWithNumber:
			this.currentEditor = new EnumWithNumberLabValueEditor(this.getContext(), schema);
			break;
			
		case String:
			this.currentEditor  = new StringLabValueEditor(this.getContext(), schema);
			break;
			
	
		case Memo:
			this.currentEditor = new MemoLabValueEditor(this.getContext(), schema);
			break;

		// For an unmatched type currentEditor stays null and editorContainer keeps any views it
		// held.
		default:
			break;

		}
		
		if (this.currentEditor != null)  {
			this.editorContainer.removeAllViews();
			this.editorContainer.addView(this.currentEditor,
											new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT));
			
			// Only editing rows are prefilled; an adding row starts with an empty editor.
			if (this.value != null)  {
				this.currentEditor.initWith(this.value);
			}//end if
			
			this.currentEditor.requestEditorFocus();
		}
	}

}
