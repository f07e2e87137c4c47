/*
 * Shows and edits the diagnosis part of a medical session: a list of disease codes parsed from the
 * session's comma-separated code string, a diagnosis note that is either plain text or a template
 * form, and an other-diagnosis note. setData stores the session and rebuilds the views through
 * updateUi. Adding a code, removing a code and saving the notes each run as an Invoker task: it
 * calls updateMedicalSessionInfo with every session field, then fires a modification event so
 * listeners can refresh. Codes round-trip through parseDisease and getDiseaseCodes. setParentView
 * should come before setData, because updateUi hands the current collapseAble to the note fields.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.EditText;
import com.vn.daltenor.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.ContentTemplate;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.CollapseAbleViews;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.TemplateContentEditor;
import vn.daltenor.openpractice.TemplateContentEditorActivity;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.openpractice.util.TextWatcherAdapter;
import vn.daltenor.remoting.core.ServiceFactory;

public class DiagnosisView extends LinearLayout {

	/**
	 * Request code used when the template editor activity is started from the view-form button, so
	 * the hosting Activity receives the result under this number.
	 */
	public static final int START_VIEW_DIAGNOSIS = 100;

	private TextView addDiseaseCode;

	private EditText diagnosisNote;

	/**
	 * Set by setData. Every listener reads it when clicked, not when attached, so each one works
	 * on the session stored most recently.
	 */
	private MedicalSession medicalSession;

	/**
	 * Replaced each time the add dialog opens; onClickListenerAdd reads the selected disease from
	 * it.
	 */
	private AddDiagnosisView addDiagnosisView;

	/**
	 * Save and cancel bar, shown when an edited note differs from the stored one and hidden after
	 * a save or cancel.
	 */
	private ActionsView containerUpdate;

	DiagnosisListView diagnosis;

	ICollapseAble collapseAble;
	View parentView;
	Button viewDiagnosisButton;

	private EditText otherDiagnosis;

	/**
	 * Dialog opened by addDiseaseListener; onClickListenerAdd dismisses it only when the selected
	 * disease is not already listed.
	 */
	AlertDialog alertDialog; 

	/**
	 * Long-click action that removes one disease: it parses the current codes, removes the
	 * matching Disease by equality, joins the rest and saves them with the other session fields
	 * unchanged. For example, removing B02 from "A01,B02" saves "A01", and removing the last code
	 * saves an empty string.
	 */
	ActionItem<Disease> viewDeleteDisease = new ActionItem<Disease>("Xóa chẩn đoán") {
		@Override
		public void run(final Disease data) {
			if (data != null) {

				String diseaseCodeCurrent = medicalSession.getDiseaseCode();
				List<Disease> currentDiseases = parseDisease(diseaseCodeCurrent);
				currentDiseases.remove(data);

				final String diseasesCode = getDiseaseCodes(currentDiseases);
				Invoker.invoke(new Task<MedicalSession, MedicalSession>() {

					@Override
					public MedicalSession operate(MedicalSession... inputs) {
						if (diseasesCode == null) {
							return null;
						}

						IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
						medicalService.updateMedicalSessionInfo(medicalSession.getId(),
								medicalSession.getAdministrationNote(), medicalSession.getChiefComplaint(),
								medicalSession.getDiagnosis(), medicalSession.getOtherDiagnosis(), diseasesCode,
								medicalSession.getDiagnosisTemplateCode());

						IPatientService patientService = ServiceFactory.get(IPatientService.class);
						// The reloaded session is what the modification event carries, so
						// listeners receive the stored state rather than the local copy.
						return patientService.getMedicalSessionById(medicalSession.getId());
					}

					@Override
					public void updateUI(MedicalSession output) {
						DataEventManager.fireModificationEvent(output, null);
					}
				}, getContext(), medicalSession);
			}
		}
	};

	/**
	 * Saves the filled diagnosis form as the session's diagnosis, keeping its template code, as
	 * saveListener saves, which then reloads the session.
	 */
	public void setTemplateResult(String result) {
		medicalSession.setDiagnosis(result);
		saveListener.onClick(diagnosisNote);
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
		// Only non-tablet devices get a CollapseAbleViews; on tablets collapseAble stays null, and
		// updateUi passes that null to both note fields.
		if (!OPClientUtil.isTabletDevice(getContext()))
			collapseAble = new CollapseAbleViews(parentView, R.id.topScreenContainer);
	}

	public DiagnosisView(Context context) {
		super(context);
		// Only inflation happens here; child views are looked up in updateUi, so none of the
		// fields holding them are set until setData runs.
		LayoutInflater.from(getContext()).inflate(R.layout.diagnosis_view, this);
	}

	public void setData(MedicalSession data) {
		medicalSession = data;
		updateUi();
	}

	/**
	 * Positive-button handler of the add dialog. With no selection it shows a message and leaves
	 * the dialog open. If the code is already listed, it shows a message with the code uppercased.
	 * Otherwise it closes the dialog and saves the code list with the new disease appended.
	 */
	Button.OnClickListener onClickListenerAdd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIUtil.hideSoftKeyboard(addDiagnosisView);

			String diseaseCodeCurrent = medicalSession.getDiseaseCode();
			List<Disease> currentDiseases = parseDisease(diseaseCodeCurrent);
			final Disease selectedDisease = addDiagnosisView.getSelectedItem();
			if (selectedDisease == null) {
				vn.daltenor.openpractice.util.UIUtil.showText("Chưa có thông tin", getContext());
			} else if (!isDiseaseCode(medicalSession.getDiseaseCode(), selectedDisease)) {

				alertDialog.dismiss();

				Invoker.invoke(new Task<MedicalSession, MedicalSession>() {

					@Override
					public MedicalSession operate(MedicalSession... inputs) {
						if (selectedDisease == null) {
							return null;
						} else {
							// The list is rebuilt from inputs[0], the session handed to Invoker,
							// and the new disease is appended; the isDiseaseCode check before this
							// is what keeps it from being added twice.
							String diseasesCode = inputs[0].getDiseaseCode();
							List<Disease> diseases = parseDisease(diseasesCode);
							diseases.add(selectedDisease);
							diseasesCode = getDiseaseCodes(diseases);

							IMedicalService medicalService = ServiceFactory
									.get(IMedicalService.class);
							medicalService.updateMedicalSessionInfo(medicalSession.getId(),
									medicalSession.getAdministrationNote(), medicalSession.getChiefComplaint(),
									medicalSession.getDiagnosis(), medicalSession.getOtherDiagnosis(), diseasesCode,
									medicalSession.getDiagnosisTemplateCode());

							IPatientService patientService = ServiceFactory
									.get(IPatientService.class);
							return patientService
									.getMedicalSessionById(medicalSession.getId());
						}
					}

					@Override
					public void updateUI(MedicalSession output) {
						// Keeps any note typed but not yet saved, so the next updateUi can put it
						// back into the field and show the save bar.
						diagnosisNoteCurrent = diagnosisNote.getText().toString();
						diagnosisNote.setTag(diagnosisNoteCurrent);
						diagnosisNote.clearFocus();
						DataEventManager.fireModificationEvent(output, null);
					}

				}, getContext(), medicalSession);

			} else {
				vn.daltenor.openpractice.util.UIUtil.showText(
						new StringBuilder(selectedDisease.getCode().toUpperCase()).append("-").append(selectedDisease.getName())
								.append(" đã có trong chẩn đoán").toString(), getContext());
			}

		}
	};

	/**
	 * Saves both notes along with the current disease codes. After the call it hides the save bar
	 * and fires the modification event with the local session, not a reloaded one.
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIUtil.hideSoftKeyboard(diagnosisNote);
			Invoker.invoke(new Task<MedicalSession, Void>() {
				// Both texts are read when the task is built on the UI thread, before operate
				// runs. With a form, the note field is hidden and the stored form content is sent.
				String note = ValidationUtil.containsText(medicalSession.getDiagnosisTemplateCode()) ? medicalSession
						.getDiagnosis() : diagnosisNote.getText().toString();

				String other = otherDiagnosis.getText().toString();

				@Override
				public Void operate(MedicalSession... inputs) {
					IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
					// The empty string is written into the session itself, so later reads also see
					// "" instead of null.
					if (medicalSession.getDiseaseCode() == null) {
						medicalSession.setDiseaseCode("");
					}
					medicalService.updateMedicalSessionInfo(medicalSession.getId(),
							medicalSession.getAdministrationNote(), medicalSession.getChiefComplaint(), note, other,
							medicalSession.getDiseaseCode(), medicalSession.getDiagnosisTemplateCode());

					return null;
				}

				@Override
				public void updateUI(Void output) {
					containerUpdate.setVisibility(View.GONE);
					diagnosisNote.clearFocus();
					// The session carries the texts just saved, so the views refreshed by the
					// event show them.
					medicalSession.setDiagnosis(note);
					medicalSession.setOtherDiagnosis(other);
					DataEventManager.fireModificationEvent(medicalSession, null);
				}

			}, getContext(), medicalSession);
		}
	};

	/**
	 * Opens a new add-disease dialog with a fresh AddDiagnosisView, unless the session already
	 * holds 7 or more codes, in which case it only shows a message.
	 */
	View.OnClickListener addDiseaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alertDialog = null;
			Context context = DiagnosisView.this.getContext();
			String diseaseCodeCurrent = medicalSession.getDiseaseCode();
			List<Disease> currentDiseases = parseDisease(diseaseCodeCurrent);
			// Only codes that parseDisease resolves are counted, so unknown or repeated codes do
			// not count toward the limit of 7.
			if (currentDiseases.size() >= 7) {
				vn.daltenor.openpractice.util.UIUtil.showText("Hệ thống chỉ hỗ trợ tối đa 7 mã bệnh", getContext());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				addDiagnosisView = new AddDiagnosisView(DiagnosisView.this.getContext());
				builder.setView(addDiagnosisView);
				builder.setTitle("Thêm chẩn đoán");
				builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UIUtil.hideSoftKeyboard(addDiagnosisView);
					}
				});
				// The real handler is attached in onShow so the dialog stays open on invalid input
				builder.setPositiveButton("Thêm", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.setCancelable(true);
				alertDialog = builder.create();

				DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {

						// getButton returns the button only once the dialog is shown, so the
						// handler is swapped in here.
						Button addButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						addButton.setOnClickListener(onClickListenerAdd);
					}
				};

				alertDialog.setOnShowListener(onShowListener);

				alertDialog.show();

			}
		}
	};

	/**
	 * Note text captured after a disease is added; updateUi restores it once and then sets it back
	 * to null.
	 */
	String diagnosisNoteCurrent;

	/**
	 * Tells whether newDisease is already among the comma-separated codes. The new code and each
	 * stored code are both resolved through ReferenceData and compared as Disease objects with
	 * equals; stored entries that are empty or have no reference entry are skipped. A null code
	 * string gives false.
	 */
	private boolean isDiseaseCode(final String diseaseCode, Disease newDisease) {
		Disease currentDisease = ReferenceData.getDiseaseByICDCode(newDisease.getCode());
		if (diseaseCode != null) {
			String[] diseases = diseaseCode.split(",");
			if (diseases.length == 0) {
				return false;
			}
			for (String item : diseases) {
				if (!ValidationUtil.isNullOrEmpty(item)) {
					Disease disease = ReferenceData.getDiseaseByICDCode(item);
					if (disease != null && disease.equals(currentDisease)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Turns "A01,,B02,A01" into the Diseases for A01 and B02. Empty entries, codes with no
	 * reference entry and repeats are dropped, and the order of first appearance is kept. Null
	 * gives an empty list.
	 */
	private List<Disease> parseDisease(String diseaseCode) {
		List<Disease> value = new ArrayList<>();
		if (diseaseCode != null) {
			String[] diseases = diseaseCode.split(",");
			for (String item : diseases) {
				if (!ValidationUtil.isNullOrEmpty(item)) {
					Disease disease = ReferenceData.getDiseaseByICDCode(item);
					if (disease != null && !value.contains(disease)) {
						value.add(disease);
					}
				}
			}
		}
		return value;
	}

	/**
	 * Joins codes with commas and no spaces, so [A01, B02] gives "A01,B02". An empty list gives
	 * "", which callers save as a cleared code list.
	 */
	private String getDiseaseCodes(List<Disease> values) {
		String diseaseCode = "";
		for (Disease item : values) {
			if (diseaseCode.length() > 0) {
				diseaseCode += ",";
			}
			diseaseCode += item.getCode();
		}
		return diseaseCode;
	}

	/**
	 * Rebuilds the whole view from medicalSession. A new DiagnosisListView replaces the previous
	 * one, child views are looked up again, their listeners and text watchers are attached, and
	 * the fields are filled from the session.
	 */
	private void updateUi() {
		LinearLayout container = (LinearLayout) this.findViewById(R.id.container_diagnosis_listview);
		container.removeAllViews();
		diagnosis = new DiagnosisListView(DiagnosisView.this.getContext());
		container.addView(diagnosis, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addDiseaseCode = (TextView) findViewById(R.id.add_diagnosis);
		diagnosisNote = (EditText) findViewById(R.id.note_diagnosis);
		diagnosisNote.setCollapseAble(collapseAble);
		otherDiagnosis = (EditText) findViewById(R.id.other_note_diagnosis);
		otherDiagnosis.setCollapseAble(collapseAble);

		containerUpdate = (ActionsView) findViewById(R.id.action_diagnosis);
		viewDiagnosisButton = (Button) findViewById(R.id.viewDiagnosisTemplateButton);
		addDiseaseCode.setOnClickListener(addDiseaseListener);

		List<Disease> diseases = parseDisease(medicalSession.getDiseaseCode());
		// With no resolvable codes, setItems is not called and the new list view keeps its initial
		// contents.
		if (diseases.size() > 0) {
			diagnosis.setItems(diseases);
		}
		diagnosis.setOnItemLongClicked(new ListView.OnItemLongClicked<Disease>() {

			@Override
			public boolean longClicked(int index, Disease data, View view) {
				if (data != null) {
					List<ActionItem<Disease>> actions = Arrays.asList(viewDeleteDisease);
					UIUtil.showActions(DiagnosisView.this.getContext(), view, data, actions);
					return true;
				}
				return false;
			}
		});

		// With a diagnosis template, the note is edited as a form. The text field is hidden, and
		// the button loads the template by code and opens TemplateContentEditorActivity, passing
		// the stored diagnosis as the value if there is one.
		if (ValidationUtil.containsText(medicalSession.getDiagnosisTemplateCode())) {
			viewDiagnosisButton.setVisibility(View.VISIBLE);
			diagnosisNote.setVisibility(View.GONE);

			viewDiagnosisButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Invoker.invoke(new Task<Void, ContentTemplate>() {

						@Override
						public ContentTemplate operate(Void... inputs) throws Exception {
							ICommonOPService medicalRecordService = ServiceFactory.get(ICommonOPService.class);
							return medicalRecordService.getContentTemplateByCode(medicalSession.getDiagnosisTemplateCode());
						}

						@Override
						public void updateUI(ContentTemplate output) {
							System.out.println("Content template " + output);
							if (output != null) {
								Bundle bundle = new Bundle();
								if (ValidationUtil.containsText(medicalSession.getDiagnosis())) {
									bundle.putString(TemplateContentEditor.VALUE, medicalSession.getDiagnosis());
								}
								bundle.putInt(TemplateContentEditor.SESSION_ID, -1);
								bundle.putString(TemplateContentEditor.TEMPLATE, output.getTemplateXML());
								bundle.putString(TemplateContentEditorActivity.TITLE, output.getName());
								bundle.putInt(TemplateContentEditorActivity.TAB_INDEX, 0);
								bundle.putBoolean(TemplateContentEditor.CAN_ZOOM, false);
								Intent intent = new Intent(DiagnosisView.this.getContext(),
										TemplateContentEditorActivity.class);
								intent.putExtra(TemplateContentEditorActivity.BUNDLE, bundle);
								// The cast requires the view's context to be an Activity; the
								// editor's result comes back to it under START_VIEW_DIAGNOSIS.
								Activity activity = (Activity) DiagnosisView.this.getContext();
								activity.startActivityForResult(intent, START_VIEW_DIAGNOSIS);
							}

						}
					}, getContext(), new Void[] { null });
				}
			});
		} else {
			// Without a template, the stored diagnosis is shown as plain text, or the field is
			// left empty when there is none.
			String note = "";
			if (ValidationUtil.containsText(medicalSession.getDiagnosis())
					&& !ValidationUtil.containsText(medicalSession.getDiagnosisTemplateCode())) {
				note = medicalSession.getDiagnosis();
			}
			diagnosisNote.setText(note);
			viewDiagnosisButton.setVisibility(View.GONE);
			diagnosisNote.setVisibility(View.VISIBLE);
		}

		otherDiagnosis.setText(medicalSession.getOtherDiagnosis());

		// If a captured note differs from the stored diagnosis, it is put back into the field and
		// the save bar is shown. The field is then cleared so this happens only once per capture.
		if (diagnosisNoteCurrent != null && !diagnosisNoteCurrent.equals(medicalSession.getDiagnosis())) {
			diagnosisNote.setText(diagnosisNoteCurrent);
			containerUpdate.setVisibility(View.VISIBLE);
			diagnosisNoteCurrent = null;
		}
		diagnosisNote.addTextChangedListener(new TextWatcherAdapter(diagnosisNote) {

			@Override
			public void afterTextChanged(Editable s) {
				// The bar shows when the text differs from the stored diagnosis. With no stored
				// diagnosis, only non-blank text counts: stored null with text "  " keeps it
				// hidden, while stored "" with text "x" shows it.
				boolean showButtonSave = false;
				String valueEdit = editText.getText().toString();
				if (medicalSession.getDiagnosis() != null) {
					if (!valueEdit.equals(medicalSession.getDiagnosis())) {
						showButtonSave = true;
					}
				} else if (!ValidationUtil.isNullOrEmpty(valueEdit.trim())) {
					showButtonSave = true;
				}
				containerUpdate.setVisibility(showButtonSave ? View.VISIBLE : View.GONE);
			}
		});

		// Same rule as the note watcher, checked against the stored other diagnosis.
		otherDiagnosis.addTextChangedListener(new TextWatcherAdapter(otherDiagnosis) {

			@Override
			public void afterTextChanged(Editable s) {
				boolean showButtonSave = false;
				String valueEdit = editText.getText().toString();
				if (medicalSession.getOtherDiagnosis() != null) {
					if (!valueEdit.equals(medicalSession.getOtherDiagnosis())) {
						showButtonSave = true;
					}
				} else if (!ValidationUtil.isNullOrEmpty(valueEdit.trim())) {
					showButtonSave = true;
				}
				containerUpdate.setVisibility(showButtonSave ? View.VISIBLE : View.GONE);
			}
		});

		containerUpdate.setSaveClickListener(saveListener);
		// Cancel discards edits by clearing both fields and refilling them from the session, then
		// hides the bar.
		containerUpdate.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.hideSoftKeyboard(diagnosisNote);
				diagnosisNote.setText("");
				diagnosisNote.clearFocus();
				otherDiagnosis.setText("");
				otherDiagnosis.clearFocus();
				if (medicalSession.getDiagnosis() != null) {
					diagnosisNote.setText(medicalSession.getDiagnosis());
				}
				otherDiagnosis.setText(medicalSession.getOtherDiagnosis());
				containerUpdate.setVisibility(View.GONE);
			}
		});
	}

}
