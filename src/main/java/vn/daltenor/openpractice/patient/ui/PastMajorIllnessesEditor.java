/*
 * Edits one past major illness record through a disease autocomplete field and a year field.
 * initView inflates the form, puts the view built by initAutoCompleteView into its container, and
 * binds the year box. initWith copies a record into those fields, and updateValue writes them back
 * into a record. Both use the two view fields that initView assigns, so initView has to run first.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.PastMajorIllness;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;

public class PastMajorIllnessesEditor extends
		AbstractMedicalHistoryEditor<PastMajorIllness> {

	private DynamicAutoCompleteEditTextView<Disease> diseaseAutoCompleteEditTextView;
	private EditText yearIllnessEditText;

	public PastMajorIllnessesEditor(Context context) {
		super(context);
	}

	public PastMajorIllnessesEditor(Context context,
			List<PastMajorIllness> illnesses) {
		super(context, illnesses);
	}

	@Override
	public void initView() {
		// Inflating with no parent gives the root no layout params, so full-width, wrap-height
		// params are supplied when it is added.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.past_major_illnesses_editor, null);
		// Clearing first means a repeated initView replaces the form instead of stacking a second
		// copy.
		removeAllViews();
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		diseaseAutoCompleteEditTextView = this.initAutoCompleteView();

		LinearLayout pastMajorIllnessContainer = (LinearLayout) findViewById(R.id.past_major_illness_container);
		// The container is emptied so that it holds only the autocomplete view, whatever the
		// layout file placed there.
		pastMajorIllnessContainer.removeAllViews();
		pastMajorIllnessContainer.addView(diseaseAutoCompleteEditTextView);

		yearIllnessEditText = (EditText) findViewById(R.id.year_past_major_illness_edit_text);
		yearIllnessEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	@Override
	public void updateValue(PastMajorIllness illness) {

		// A picked suggestion wins over typed text: its code is stored and the name is cleared.
		// Otherwise the typed text becomes the name and the code is emptied, so only one of the
		// two carries a value.
		if (diseaseAutoCompleteEditTextView.getSelectedItem().size() > 0) {
			Disease disease = diseaseAutoCompleteEditTextView.getSelectedItem()
					.get(0);
			illness.setName("");
			illness.setDiseaseGroupCode(disease.getCode());
		} else {
			illness.setName(diseaseAutoCompleteEditTextView.getText()
					.toString());
			illness.setDiseaseGroupCode("");
		}

		String year = yearIllnessEditText.getText().toString();

		// An empty year box leaves the record's date as it was.
		if (!ValidationUtil.isNullOrEmpty(year)) {
			int yearValue = -1;

			try {
				yearValue = Integer.parseInt(yearIllnessEditText.getText()
						.toString());
			} catch (NumberFormatException e) {
			}

			Calendar calendarYear = Calendar.getInstance();
			// Only the year field is replaced, so the month, day and time come from the moment
			// this runs. Typing 1998 gives today's day and month in 1998.
			calendarYear.set(Calendar.YEAR, yearValue);
			illness.setWhen(calendarYear.getTime());
		}
	}

	@Override
	public void initWith(PastMajorIllness illness) {
		if (illness == null)
			return;
		Disease disease = ReferenceData.getDiseaseByICDCode(illness
				.getDiseaseGroupCode());

		// A known disease is selected as a picked suggestion is, which shows its suggestion text,
		// so saving keeps its code; only a free-text name is written as it is.
		if (disease != null) {
			diseaseAutoCompleteEditTextView.setSelectedItem(disease);
		} else {
			diseaseAutoCompleteEditTextView.setText(illness.getName());
		}

		Date date = illness.getWhen();

		if (date != null) {
			int year = Integer.parseInt(FormatUtil.formatYear(date));
			yearIllnessEditText.setText(Integer.toString(year));
		} else
			yearIllnessEditText.setText("");

	}

	@Override
	public Class<PastMajorIllness> getValueClass() {
		return PastMajorIllness.class;
	}

	@Override
	public String editorTitle() {
		return "Bệnh trong quá khứ";
	}

}
