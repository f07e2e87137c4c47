/*
 * Shows a medical session's administration note and chief complaint as two editable fields, and
 * saves them back to the session. setData stores the session, and updateUi fills both fields and
 * wires the watcher and the action bar. The shared watcher shows the save/cancel bar only while
 * either field differs from the session's stored text. Cancel puts the stored text back. Save
 * sends the trimmed texts, with the session's other diagnosis fields unchanged, through the
 * medical service, reloads the session and fires a modification event for it.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.EditText;

import org.apache.commons.lang.StringUtils;

import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.CollapseAbleViews;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class StatesView extends LinearLayout {

	EditText administrationNoteTextView;
	EditText chiefComplaintTextView;
	ActionsView containerUpdateView;

	MedicalSession data;
	/**
	 * On phones this builds a collapse helper around the parent's top container; on tablets the
	 * field stays null. The fields receive it only when updateUi runs afterwards, so this must be
	 * called before setData to take effect.
	 */
	public void setParentView(View parentView) {
		if (!OPClientUtil.isTabletDevice(getContext())) {
			collapseAble = new CollapseAbleViews(parentView, R.id.topScreenContainer);
		}
	}
	ICollapseAble collapseAble;

	public StatesView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.medical_session_detail_states, this);
	}

	public void setData(MedicalSession data) {
		this.data = data;
		updateUi();
	}

	/**
	 * Does nothing while no session is set. The views are looked up again on every call, and all
	 * later listeners rely on these fields being assigned here.
	 */
	public void updateUi() {
		if (data != null) {
			containerUpdateView = (ActionsView) findViewById(R.id.container_update_medical_session_detail_states);
			administrationNoteTextView = (EditText) findViewById(R.id.administration_note_medical_session_detail_states);
			administrationNoteTextView.setCollapseAble(collapseAble);
			administrationNoteTextView.setText(data.getAdministrationNote());

			chiefComplaintTextView = (EditText) findViewById(R.id.chief_complaint_medical_session_detail_states);
			chiefComplaintTextView.setCollapseAble(collapseAble);
			chiefComplaintTextView.setText(data.getChiefComplaint());

			// The watchers are attached after the initial setText calls, so filling the fields
			// from the session does not toggle the action bar.
			chiefComplaintTextView.addTextChangedListener(textchangedListener);
			administrationNoteTextView.addTextChangedListener(textchangedListener);

			containerUpdateView.setSaveClickListener(onClickListener);
			// Restoring the stored text fires the watcher, which then finds no difference and
			// hides the action bar again.
			containerUpdateView.setCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chiefComplaintTextView.setText(data.getChiefComplaint());
					chiefComplaintTextView.clearFocus();
					administrationNoteTextView.setText(data.getAdministrationNote());
					administrationNoteTextView.clearFocus();
					UIUtil.hideSoftKeyboard(StatesView.this);

				}
			});
		}
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both texts are trimmed before saving, while dataModified compares untrimmed text;
			// for example, "abc " against a stored "abc" shows the bar but saves "abc".
			final String note = administrationNoteTextView.getText().toString().trim();
			final String cc = chiefComplaintTextView.getText().toString().trim();
			Invoker.invoke(new Task<MedicalSession, MedicalSession>() {
				@Override
				public MedicalSession operate(MedicalSession... inputs) {
					IMedicalService medicalService = ServiceFactory
							.get(IMedicalService.class);
					MedicalSession medicalSession = inputs[0];
					// A null disease code is replaced by an empty string on the session object
					// itself before the update call.
					if( medicalSession.getDiseaseCode() == null){
						medicalSession.setDiseaseCode("");
					}
					medicalService.updateMedicalSessionInfo(medicalSession
							.getId(), note, cc, 
							medicalSession.getDiagnosis(), 
							medicalSession.getOtherDiagnosis(), 
							medicalSession.getDiseaseCode(), medicalSession.getDiagnosisTemplateCode());
					IPatientService patientService = ServiceFactory
							.get(IPatientService.class);
					// The freshly loaded session, not the edited local one, is what updateUI
					// receives and broadcasts.
					return patientService.getMedicalSessionById(medicalSession
							.getId());
				}

				@Override
				public void updateUI(MedicalSession output) {
					// The event carries the reloaded session; this view's own data field is not
					// replaced here.
					DataEventManager.fireModificationEvent(output, null);
					chiefComplaintTextView.clearFocus();
					administrationNoteTextView.clearFocus();
					UIUtil.hideSoftKeyboard(StatesView.this);
				}

				@Override
				public String getDescription() {
					return "Lưu thông tin tình trạng sức khỏe";
				}
			}, getContext(), data);
		}
	};

	/**
	 * A null session value counts as empty, so an empty field against a null note is unchanged.
	 */
	private boolean dataModified() {
		// Raw field text is compared without trimming, so added whitespace alone counts as a
		// change.
		String note = administrationNoteTextView.getText().toString();
		String complain = chiefComplaintTextView.getText().toString();

		String dataNote = StringUtils.defaultString(data.getAdministrationNote());
		String dataComplain = StringUtils.defaultString(data.getChiefComplaint());

		if(!note.equals(dataNote) || !complain.equals(dataComplain)){
			return true;
		}

		return false;
	}
	
	TextWatcher textchangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
            // Runs after every edit in either field and recomputes visibility from both fields, so
            // undoing an edit by hand hides the bar again.
            containerUpdateView.setVisibility(dataModified() ? View.VISIBLE : View.GONE);
		}
	};
}
