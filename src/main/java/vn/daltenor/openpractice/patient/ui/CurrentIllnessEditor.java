/*
 * Edits one current illness through a disease autocomplete placed inside the inflated layout. A
 * stored illness is either coded or free text: updateValue writes the first selected disease's
 * code and clears the name, or, when nothing is selected, writes the typed text as the name and
 * clears the code. initWith does the reverse, selecting the disease whose ICD code resolves in
 * reference data and otherwise filling in the name.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.List;

import vn.daltenor.op.service.model.CurrentIllness;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;

public class CurrentIllnessEditor extends AbstractMedicalHistoryEditor<CurrentIllness> {

	private DynamicAutoCompleteEditTextView<Disease> diseaseAutoCompleteEditTextView;

	public CurrentIllnessEditor(Context context) {
		super(context);
	}

	public CurrentIllnessEditor(Context context, List<CurrentIllness> value) {
		super(context, value);
	}

	@Override
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.current_illnesses_editor, this);
		// The field must be set here, because updateValue and initWith both use it.
		diseaseAutoCompleteEditTextView = initAutoCompleteView();
		LinearLayout currentIllnessContainer = (LinearLayout) findViewById(R.id.currentIllnessContainer);
		currentIllnessContainer.addView(diseaseAutoCompleteEditTextView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void updateValue(CurrentIllness illness) {
		// Only the first selected disease is kept; any further selections are ignored.
		if (diseaseAutoCompleteEditTextView.getSelectedItem().size() > 0) {
			Disease disease = diseaseAutoCompleteEditTextView.getSelectedItem().get(0);
			// Empty strings rather than null clear the unused field; picking a disease with code
			// "I10" stores name "" and group code "I10".
			illness.setName("");
			illness.setDiseaseGroupCode(disease.getCode());
		} else {
			// With no selection, whatever was typed is kept as the name.
			illness.setName(diseaseAutoCompleteEditTextView.getText().toString());
			illness.setDiseaseGroupCode("");
		}
	}

	@Override
	public void initWith(CurrentIllness illness) {
		Disease disease = ReferenceData.getDiseaseByICDCode(illness.getDiseaseGroupCode());
		// A known disease is selected as a picked suggestion is, which shows its suggestion text,
		// so saving keeps its code; only a free-text name is written as it is.
		if (disease != null) {
			diseaseAutoCompleteEditTextView.setSelectedItem(disease);
		} else {
			diseaseAutoCompleteEditTextView.setText(illness.getName());
		}
	}

	@Override
	public Class<CurrentIllness> getValueClass() {
		return CurrentIllness.class;
	}

	@Override
	public String editorTitle() {
		return "Bệnh hiện tại";
	}

}
