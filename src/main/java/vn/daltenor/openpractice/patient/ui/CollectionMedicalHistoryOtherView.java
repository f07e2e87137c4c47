/*
 * Shows an illness's other information either as plain editable text or, when a template code is
 * given, through a content template looked up by that code from ICommonOPService. On tablets the
 * template editor is embedded inline; on phones a button opens TemplateContentEditorActivity for a
 * result under REQUEST_TEMPLATE_VIEWER. getContent reads from whichever source is active: the text
 * field, the inline editor, or the value handed in through setTemplateResult.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.model.ContentTemplate;
import vn.daltenor.openpractice.BaseFragmentActivity;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.TemplateContentEditor;
import vn.daltenor.openpractice.TemplateContentEditorActivity;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class CollectionMedicalHistoryOtherView extends LinearLayout {

	/**
	 * Request code for the phone template viewer, by which the host's activity result can be
	 * matched before the value is passed to setTemplateResult.
	 */
	public static final int REQUEST_TEMPLATE_VIEWER = 123;
	private EditText content;
	private String otherInfo;
	private String templateCode;
	private LinearLayout templateContentContainer;
	private String templateResult;
	/**
	 * Set only on tablets, once a template has loaded; null before that and on phones.
	 */
	TemplateContentEditor contentEditor;

	public CollectionMedicalHistoryOtherView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.collection_medical_history_orther, this);
		templateContentContainer = (LinearLayout) this.findViewById(R.id.contentOtherInfo);
		content = (EditText) findViewById(R.id.content_collection_medical_history_orther);
		content.addTextChangedListener(new onTextWatcher());
	}

	public void setData(String otherInfo, String templateCode) {
		// The two-argument form always opens the viewer at once on phones.
		setData(otherInfo, templateCode, true);
	}

	public void setData(String otherInfo, String templateCode, final boolean startViewer) {
		this.otherInfo = otherInfo;
		this.templateCode = templateCode;

		// A null or blank template code takes the plain text branch below.
		if (ValidationUtil.containsText(templateCode)) {
			content.setVisibility(View.GONE);
			// Clears the editor or button of an earlier call so that repeated calls do not stack
			// views.
			templateContentContainer.removeAllViews();

			Invoker.invoke(new Task<Void, ContentTemplate>() {

				@Override
				public ContentTemplate operate(Void... inputs) throws Exception {
					// The remote lookup happens in operate; its result is passed to updateUI,
					// which builds the views.
					return ServiceFactory.get(ICommonOPService.class).getContentTemplateByCode(templateCode);
				}

				@Override
				public void updateUI(ContentTemplate output) {
					// With no template found nothing is added, and the text field is already
					// hidden, so the section stays empty.
					if (output == null) {
						return;
					}

					final Bundle bundle = new Bundle();

					// Only non-blank saved text is preloaded; otherwise the editor starts from the
					// template alone.
					if(ValidationUtil.containsText(otherInfo)){
						bundle.putString(TemplateContentEditor.VALUE, otherInfo);
					}

					// One bundle serves both paths: the inline editor on tablets and the viewer
					// intent on phones.
					bundle.putInt(TemplateContentEditor.SESSION_ID, -1);
					bundle.putString(TemplateContentEditor.TEMPLATE, output.getTemplateXML());
					bundle.putString(TemplateContentEditorActivity.TITLE, output.getName());
					bundle.putInt(TemplateContentEditorActivity.TAB_INDEX, 0);
					bundle.putBoolean(TemplateContentEditor.CAN_ZOOM, false);

					templateContentContainer.setVisibility(View.VISIBLE);

					if (OPClientUtil.isTabletDevice(getContext())) {
						contentEditor = new TemplateContentEditor(getContext(), bundle);
						templateContentContainer.addView(contentEditor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						contentEditor.viewContent(0, true);
					} else {
						Button button = new Button(getContext());
						button.setText(output.getName());
						button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_menu_view), null, null, null);

						LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.CENTER;
						// Layout margins are in pixels, so this gap is not scaled by screen
						// density.
						layoutParams.topMargin = 30;

						templateContentContainer.addView(button, layoutParams);

						OnClickListener viewContentTemplate = new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Casts the context to BaseFragmentActivity, so the view must be
								// hosted by one or the click throws.
								Intent intent = new Intent(getContext(), TemplateContentEditorActivity.class);
								intent.putExtra(TemplateContentEditorActivity.BUNDLE, bundle);
								((BaseFragmentActivity) getContext()).startActivityForResult(intent, REQUEST_TEMPLATE_VIEWER);
							}
						};

						button.setOnClickListener(viewContentTemplate);

						if (startViewer) {
							// Calling the listener directly opens the viewer at once, as if the
							// button had been tapped.
							viewContentTemplate.onClick(button);
						}
					}
				}
			}, getContext(), (Void) null);
		} else {
			// Without a template the container is hidden and the saved text is shown for editing.
			templateContentContainer.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			content.setText(otherInfo);
		}
	}

	public String getContent() {
		// No template code means the text field is the only source.
		if (!ValidationUtil.containsText(this.templateCode)) {
			return content != null ? content.getText().toString() : null;
		}

		// With a template, the inline editor wins; on phones the result handed in later is used,
		// and it is null until setTemplateResult is called.
		return contentEditor != null ? contentEditor.getContent() : this.templateResult;
	}

	private final class onTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (otherInfo != null && otherInfo.equals(content.getText())) {

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	/**
	 * Holds the value returned from the phone viewer; getContent reads it only when no inline
	 * editor exists.
	 */
	public void setTemplateResult(String templateResult) {
		this.templateResult = templateResult;
	}
}
