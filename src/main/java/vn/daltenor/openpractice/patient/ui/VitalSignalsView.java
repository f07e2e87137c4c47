/*
 * Builds a table of numeric input rows, one for each medical value schema in the reference data,
 * sorted by code. Each row's EditText carries a cloned VitalSignal as its tag, and a per-row
 * watcher writes typed numbers into that object and toggles the save/cancel bar. Saving collects
 * the tagged signals and sends them all to the medical service. Signals left at zero are marked
 * New and then removed by code; the others are marked ValueProvided. The session is then reloaded
 * and broadcast. Cancel rebuilds every row from the session's stored values.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.MedicalValueStatus;
import vn.daltenor.op.service.model.VitalSignal;
import vn.daltenor.openpractice.CollapseAbleViews;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class VitalSignalsView extends LinearLayout {
	MedicalSession medicalSession;
	ActionsView containerUpdateData;
	List<EditText> vitalSignalEditTexts = new ArrayList<EditText>();
	ICollapseAble collapseAble;

	public void setParentView(View parentView) {
		if (!OPClientUtil.isTabletDevice(getContext())) {
			collapseAble = new CollapseAbleViews(parentView, R.id.topScreenContainer);
		}
	}

	public VitalSignalsView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.vital_signals_view, this);
	}

	public void setData(MedicalSession medicalSession) {
		this.medicalSession = medicalSession;
		updateUi();
	}

	/**
	 * Rebuilds the whole table on each call: it hides the action bar, drops the old rows and
	 * refills the list of edit texts. It requires a non-null session, since the session's vital
	 * signals are read below.
	 */
	public void updateUi() {
		containerUpdateData = (ActionsView) findViewById(R.id.container_update_vital_signals);
		containerUpdateData.setVisibility(View.GONE);
		LinearLayout container = (LinearLayout) findViewById(R.id.container_vital_signals);
		container.removeAllViews();
		container.requestFocus();
		// An empty name is passed, so the search is not narrowed by name.
		List<MedicalValueSchema> schemas = ReferenceData.searchMedicalValueSchemaByName(
				"", true, false);
		Collections.sort(schemas, new Comparator<MedicalValueSchema>() {

			@Override
			public int compare(MedicalValueSchema arg0,
					MedicalValueSchema arg1) {
				return arg0.getCode().compareTo(arg1.getCode());
			}
		});
		// A copy, made once for all rows, so an edit stays in its row until it is saved and cancel
		// shows the session's stored values again.
		@SuppressWarnings("unchecked")
		List<VitalSignal> vitalSigns = (List<VitalSignal>) SerializationUtils.clone(new ArrayList<VitalSignal>(
				medicalSession.getVitalSignals()));
		TableLayout tableLayout = new TableLayout(getContext());
		container.addView(tableLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// index is 1-based. It serves as the row's view id and as the position of the next schema.
		// For example, with three schemas, row 1 is labelled with schemas.get(1)'s name, while row
		// 3 has no next schema and gets the finishing label and save action.
		int index = 0;
		vitalSignalEditTexts.clear();
		for (MedicalValueSchema item : schemas) {
			index++;
			TableRow row = new TableRow(getContext());
			row.setOrientation(HORIZONTAL);
			row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			tableLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			TextView header = new TextView(getContext());
			header.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			header.setText(item.getName());
			header.setTextColor(getResources().getColor(R.color.header_content));
			header.setTextAppearance(getContext(),
					OPClientUtil.isTabletDevice(getContext()) ? R.style.form_font_size
							: R.style.phone_form_font_size);
			header.setSingleLine(true);
			// add edittext
			EditText content = new EditText(getContext());
			content.setCollapseAble(collapseAble);
			content.clearFocus();
			content.setId(index);
			content.setLayoutParams(new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1.0f));
			// The watcher is attached before the tag and text are set below. The setText call
			// therefore runs it once, with the tag already in place, which syncs the signal's
			// number and the bar state.
			content.addTextChangedListener(new VitalSignalTextWatcher(
					content));
			// A schema with no stored signal gets a fresh placeholder with id -1, so every row has
			// a VitalSignal tag.
			VitalSignal vitalSignal = find(item.getCode(), vitalSigns);
			int type = InputType.TYPE_CLASS_NUMBER;
			type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
			content.setInputType(type);
			MedicalValueSchema nextSchema = null;
			if (index < schemas.size())
				nextSchema = schemas.get(index);
			if (nextSchema != null) {
				content.setImeActionLabel(nextSchema.getName(),
						content.getImeActionId());
			} else {
				content.setImeActionLabel("Hoàn tất", content.getImeActionId());
				// The last field saves when the editor action matches its IME action id, when the
				// action is IME_NULL, or when no key event comes with it. It returns false so the
				// default editor handling still runs.
				final int contentId = content.getImeActionId();
				content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == contentId || actionId == EditorInfo.IME_NULL
								|| event == null) {
							saveItemVitalSignals();
						}
						return false;
					}
				});
			}
			content.setTag(R.id.ralatedTag, vitalSignal);
			// A number is shown only for a stored signal (id > 0) whose status is ValueProvided.
			// It is formatted the same way the watcher formats it for comparison, so the initial
			// fill counts as unchanged.
			if (vitalSignal.getId() > 0
					&& vitalSignal.getStatus() == MedicalValueStatus.ValueProvided)
				content.setText(FormatUtil.formatQuantity(
						(float) vitalSignal.getNumberValue(), 3));
			else
				content.setText("");
			content.setGravity(Gravity.RIGHT);
			content.setSingleLine(true);
			content.setMaxWidth(12);
			// add value type TextView
			TextView unit = new TextView(getContext());
			unit.setLayoutParams(new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1.0f));
			unit.setText(item.getUnit());
			unit.setTextColor(getResources().getColor(R.color.header_content));
			unit.setSingleLine(true);
			// add view to row
			row.addView(header, new TableRow.LayoutParams(0));
			// The value column gets weight 2 and the unit column weight 4.
			LayoutParams p = new TableRow.LayoutParams(0);
			p.weight = 2;
			row.addView(content, p);
			LayoutParams p4 = new TableRow.LayoutParams(0);
			p4.weight = 4;
			row.addView(unit, p4);

			vitalSignalEditTexts.add(content);
		}

		containerUpdateData.setSaveClickListener(onSaveListener);
		containerUpdateData.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.hideSoftKeyboard(VitalSignalsView.this);
				clearFoucusEditTexts();
				// Rebuilding from the stored session works because rows edit a clone; the
				// session's own signals still hold the saved values.
				setData(medicalSession);
			}
		});
	}

	private void clearFoucusEditTexts() {
		for (EditText editText : vitalSignalEditTexts) {
			editText.clearFocus();
		}
	}

	/**
	 * Returns the row tags in row order, placeholders with id -1 included, so every schema row
	 * takes part in a save.
	 */
	private List<VitalSignal> getVitalSignals() {
		List<VitalSignal> list = new ArrayList<VitalSignal>();
		for (EditText text : vitalSignalEditTexts) {
			Object tag = text.getTag(R.id.ralatedTag);
			if (tag != null && tag instanceof VitalSignal) {
				list.add((VitalSignal) tag);
			}
		}
		return list;
	}

	/**
	 * Matches by code, and the first match wins. Signals with a null code are skipped. When
	 * nothing matches, a new placeholder with id -1 is returned.
	 */
	private VitalSignal find(String vitalSignalCode, List<VitalSignal> items) {
		VitalSignal dummy = new VitalSignal();
		dummy.setCode(vitalSignalCode);
		dummy.setId(-1);
		for (VitalSignal vitalSignal : items) {
			if (vitalSignal.getCode() == null)
				continue;
			if (vitalSignal.getCode().equals(vitalSignalCode)) {
				return vitalSignal;
			}
		}
		return dummy;
	}

	private class VitalSignalTextWatcher implements TextWatcher {
		EditText editText;

		public VitalSignalTextWatcher(EditText e) {
			editText = e;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
            Object vitalObj = editText.getTag(R.id.ralatedTag);
			if (vitalObj instanceof VitalSignal) {
				String valueEdit = editText.getText().toString();
				VitalSignal vitalsignal = (VitalSignal) vitalObj;
				boolean changed;
				// A stored signal counts as changed when the text differs from its formatted
				// number, with a formatted "0" treated as empty. An unsaved placeholder counts as
				// changed as soon as it holds any text.
				if (vitalsignal.getId() > 0) {
					String value = FormatUtil.formatQuantity(
							(float) vitalsignal.getNumberValue(), 3);
					if (value.equals("0")) {
						value = "";
					}

					if (valueEdit.equals(value)) {
						changed = false;
					} else
						changed = true;
				} else {
					changed = ValidationUtil.containsText(valueEdit);
				}
				containerUpdateData.setVisibility(changed ? View.VISIBLE
                        : View.GONE);
				// Blank text sets the number to 0. Unparsable text such as "1.2.3" is ignored, so
				// the signal keeps its previous number.
				try {
					if (!ValidationUtil.containsText(valueEdit))
						vitalsignal.setNumberValue(0);
					else
						vitalsignal
								.setNumberValue(Double.parseDouble(valueEdit));
				} catch (NumberFormatException ex) {
				}
			}
			editText.setTag(R.id.ralatedTag, vitalObj);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	public void saveItemVitalSignals() {
		clearFoucusEditTexts();
		final List<VitalSignal> allDataItems = getVitalSignals();
		final List<VitalSignal> allDataItemsRemove = new ArrayList<VitalSignal>();
		// Zero means blank. For example, pulse 72 becomes ValueProvided, while an emptied
		// temperature becomes New with number 0 and is queued for removal.
		for (int i = allDataItems.size() - 1; i >= 0; i--) {
			VitalSignal vitalSignal = allDataItems.get(i);
			if (Double.compare(vitalSignal.getNumberValue(), 0) == 0) {
				vitalSignal.setStatus(MedicalValueStatus.New);
				vitalSignal.setNumberValue(0);
				allDataItemsRemove.add(vitalSignal);
			} else {
				vitalSignal.setStatus(MedicalValueStatus.ValueProvided);
			}
		}
		
		// Every collected signal is sent in the update, zero-valued ones included; the removals by
		// code follow in the same task.
		final List<VitalSignal> saveItems = new ArrayList<VitalSignal>(allDataItems);
		UIUtil.hideSoftKeyboard(VitalSignalsView.this);
		Invoker.invoke(new Task<Integer, MedicalSession>() {
			@Override
			public MedicalSession operate(Integer... inputs) {
				IMedicalService medicalService = ServiceFactory
						.get(IMedicalService.class);
				// The single input is the session id passed as the invoke argument below.
				int medicalSessionId = inputs[0];
				medicalService
						.updateVitalSignals(medicalSessionId, saveItems);
				IPatientService patientService = ServiceFactory
						.get(IPatientService.class);
				for (VitalSignal vitalSignal : allDataItemsRemove) {
					medicalService.removeVitalSignal(medicalSessionId, vitalSignal.getCode());
				}
				return patientService.getMedicalSessionById(medicalSessionId);
			}

			@Override
			public void updateUI(MedicalSession output) {
				// The reloaded session is broadcast; this view is not rebuilt here, and
				// medicalSession still refers to the earlier object.
				DataEventManager.fireModificationEvent(output, null);
			}

			@Override
			public String getDescription() {
				return "Lưu các chỉ số sức khỏe ";
			}
		}, getContext(), medicalSession.getId());
	}

	View.OnClickListener onSaveListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			saveItemVitalSignals();
		}
	};
}
