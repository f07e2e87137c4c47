/*
 * Hosts a TemplateContentEditor for a template found by schema code and can save the edited text
 * into one lab value of a medical session. The intent's BUNDLE extra carries the title, schema
 * code and tab index, and the schema's template is added to that bundle before the editor reads
 * it. A second bundle supplies the session and lab value id. When both are present, content
 * changes and the save menu run ISaveTemplate on a background task. Pressing back returns the
 * current content as the result.
 */
package vn.daltenor.openpractice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.io.Serializable;
import java.util.List;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.MedicalValueStatus;
import vn.daltenor.openpractice.patient.ui.LabValuesView;
import vn.daltenor.remoting.core.ServiceFactory;

public class TemplateContentEditorActivity extends BaseFragmentActivity {

	public static final String SAVE_TEMPLATE = "save_template";
	public static final String TAB_INDEX = "tabIndex";
	public static final String TITLE = "activity_title";
	public static final String BUNDLE = "bundle";

	public static String SCHEMA_CODE = "schema_code";

	TemplateContentEditor contentEditor;
	private MedicalSession medicalSession;
	/**
	 * -1 means no lab value was passed, which keeps saving and the save menu off.
	 */
	private int labValueId = -1;
	private ISaveTemplate saveTemplate;

	IEventHandler finishEventHandler = new IEventHandler() {

		@Override
		public void handleEvent(String type, Object data) {
			finish();
		}
	};
	/**
	 * Cleared by onActivityResult and after every onResume, set again by onStop. So the resume
	 * that follows a returned activity result skips invalidateOrientation(true).
	 */
	private boolean canResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSherlock().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		Intent intent = getIntent();
		Bundle data = intent.getBundleExtra(BUNDLE);
		// The BUNDLE extra is required: getBundleExtra returns null without it and this line
		// throws.
		String activityTitle = data.getString(TITLE);
		setTitle(activityTitle);
		String schemaCode = data.getString(SCHEMA_CODE);

		Bundle medicalSessionBundle = intent.getBundleExtra(LabValuesView.RELATED_LAB_VALUE);
		if (medicalSessionBundle != null) {
			medicalSession = (MedicalSession) medicalSessionBundle.getSerializable(LabValuesView.MEDICAL_SESSION);
			// Bundle.getInt gives 0 for a missing key, so a session bundle without an id yields id
			// 0, not -1.
			labValueId = medicalSessionBundle.getInt(LabValuesView.LAB_VALUE_ID);
		}

		if (ValidationUtil.containsText(schemaCode)) {
			MedicalValueSchema schema = ReferenceData.findMedicalValueSchemaByCode(schemaCode);
			if (schema != null) {
				data.putString(TemplateContentEditor.TEMPLATE, schema.getTemplate());
			}
		}

		// Every content change is saved through the same background task as the menu's save
		// action. Without a lab value there is nothing to save to, and the change stays in the
		// form until it is returned.
		contentEditor = new TemplateContentEditor(getCurrentActivity(), data) {
			@Override
			protected void notifyContentChanged() {
				if (saveTemplate == null) {
					contentEditor.setValueString(contentEditor.getContent());
				} else {
					invokeSaveTemplate(contentEditor.getContent());
				}
			}
		};
		setContentView(contentEditor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Tab 1 is used when the bundle carries no index.
		contentEditor.setTabIndex(data.getInt(TAB_INDEX, 1));
		// Any session timeout or lost transport finishes the editor. Both subscriptions are
		// removed in onDestroy.
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.subscribe(vn.daltenor.remoting.SecurityManager.EVENT_SESSION_TIME_OUT, finishEventHandler);
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.subscribe(vn.daltenor.remoting.SecurityManager.NO_TRANSPORT, finishEventHandler);

		System.out.println("Save template " + medicalSession);
		if (medicalSession != null && labValueId != -1) {
			saveTemplate = new ISaveTemplate() {

				private static final long serialVersionUID = -6685700963857084260L;

				// Runs on the invoker's background thread. It marks the first lab value with a
				// matching id as provided, then sends the session's whole lab value list, even
				// when no id matched.
				public void onSave(String value) {
					List<LabValue> labValues = medicalSession.getLabValues();
					for (LabValue labValue : labValues) {
						if (labValue.getId() == labValueId) {
							labValue.setMemoValue(value);
							labValue.setStatus(MedicalValueStatus.ValueProvided);
							break;
						}
					}
					ServiceFactory.get(IMedicalService.class).updateLabValues(medicalSession.getId(), labValues);
				}
			};
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Feeds the current content back in as the value, so invalidateOrientation(false) redraws
		// with the latest edits.
		String html = contentEditor.getContent();
		contentEditor.setValueString(html);
		contentEditor.invalidateOrientation(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu when there is nowhere to save.
		if (saveTemplate == null) {
			return false;
		}
		getSherlock().getMenuInflater().inflate(R.menu.template_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.menu_save_template && saveTemplate != null) {
			UIUtil.hideSoftKeyboard(contentEditor);
			final String value = contentEditor.getContent();
			invokeSaveTemplate(value);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void invokeSaveTemplate(final String value) {
		Invoker.invoke(new Task<Void, Void>() {
			@Override
			public Void operate(Void... params) throws Exception {
				saveTemplate.onSave(value);
				return null;
			}

			@Override
			public void updateUI(Void output) {
				// On the UI thread, and only if onSave returned normally, so a failed save leaves
				// the editor value unchanged.
				contentEditor.setValueString(value);
				if (medicalSession != null) {
					DataEventManager.fireModificationEvent(medicalSession, null);
				}
			}

			@Override
			public String getDescription() {
				return "Đang lưu mẫu...";
			}
		}, this, new Void[] { null });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.unsubscribe(vn.daltenor.remoting.SecurityManager.EVENT_SESSION_TIME_OUT, finishEventHandler);
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.unsubscribe(vn.daltenor.remoting.SecurityManager.NO_TRANSPORT, finishEventHandler);
	}

	/**
	 * Hands the result to the editor and stops the next onResume from calling
	 * invalidateOrientation(true).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		canResume = false;
		contentEditor.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		canResume = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canResume) {
			contentEditor.invalidateOrientation(true);
		}
		canResume = false;
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with the editor's current content, whether or not it was
		// saved.
		Intent returnIntent = new Intent();
		String result = contentEditor.getContent();
		System.out.println("result: " + result);
		returnIntent.putExtra(TemplateContentEditor.RESULT, result);
		setResult(Activity.RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	@Override
	protected boolean finishWhenNoNetwork() {
		return true;
	}

	/**
	 * Extends Serializable, so an implementation needs serializable state, as the anonymous one
	 * above declares with its serialVersionUID.
	 */
	public interface ISaveTemplate extends Serializable {
		void onSave(String content);
	}
}
