/*
 * Edits one past surgery record through a name field and a year field. initView inflates the form
 * into this view and binds both fields. initWith copies a record into them and updateValue writes
 * them back, so initView has to run before either.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.PastSurgery;
import vn.daltenor.openpractice.R;

public class PastSurgeryOperationEditor extends
		AbstractMedicalHistoryEditor<PastSurgery> {
	private EditText nameSurgeryOperationEditText;

	private EditText yearSurgeryOperationEditText;

	public PastSurgeryOperationEditor(Context context) {
		super(context);
	}

	public PastSurgeryOperationEditor(Context context,
			List<PastSurgery> illnesses) {
		super(context, illnesses);
	}

	@Override
	public void initView() {
		// Passing this as the root attaches the inflated children directly to the editor.
		LayoutInflater.from(getContext()).inflate(
				R.layout.past_surgery_operation_editor, this);
		nameSurgeryOperationEditText = (EditText) findViewById(R.id.name_surgery_operation_edit_text);
		nameSurgeryOperationEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		yearSurgeryOperationEditText = (EditText) findViewById(R.id.year_surgery_operation_edit_text);
		yearSurgeryOperationEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	@Override
	public void updateValue(PastSurgery illness) {
		// Any exception while reading or setting the name is swallowed, so the year is still
		// handled.
		try {
			String nameSurgeryOperation = nameSurgeryOperationEditText.getText()
					.toString();
			illness.setName(nameSurgeryOperation);
		} catch (Exception e) {
		}

		String year = yearSurgeryOperationEditText.getText().toString();

		if (!ValidationUtil.isNullOrEmpty(year)) {
			int yearValue = -1;

			try {
				yearValue = Integer.parseInt(yearSurgeryOperationEditText
						.getText().toString());
			} catch (NumberFormatException e) {
			}

			// Only the year changes; the month, day and time come from the moment updateValue
			// runs. An empty year box leaves the record's date untouched.
			Calendar calendarYear = Calendar.getInstance();
			calendarYear.set(Calendar.YEAR, yearValue);
			illness.setWhen(calendarYear.getTime());
		}
	}

	@Override
	public void initWith(PastSurgery illness) {
		// A record without a name is skipped entirely, so its date is not shown either and both
		// fields keep their earlier text.
		if (illness == null || illness.getName() == null)
			return;

		if (illness.getName() != null)
			nameSurgeryOperationEditText.setText(illness.getName());

		Date date = illness.getWhen();

		if (date != null) {
			int year = Integer.parseInt(FormatUtil.formatYear(date));
			yearSurgeryOperationEditText.setText(Integer.toString(year));
		} else
			yearSurgeryOperationEditText.setText("");

	}

	@Override
	public Class<PastSurgery> getValueClass() {
		return PastSurgery.class;
	}

	@Override
	public String editorTitle() {
		return "Phẫu thuật";
	}

}
