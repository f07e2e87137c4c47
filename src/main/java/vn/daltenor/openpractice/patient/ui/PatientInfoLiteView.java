/*
 * Shows a compact patient header with name, code, gender and date of birth, an optional avatar,
 * and on phones a title bar that collapses the details. Every constructor calls initView, which
 * picks the tablet or phone layout and finds the avatar container. setPatient then fills the texts
 * and applies the display flags. The flags set by setShowAvatar and setShowTitle are read only
 * inside setPatient, so they must be set before it. On phones the expanded or collapsed state is
 * kept with Pref under the key showInfo, defaulting to true, so every instance shares it.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.GenderRange;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.setting.Pref;
import vn.daltenor.openpractice.util.Log;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.storage.IStorageHandler;
import vn.daltenor.storage.StorageManager;

public class PatientInfoLiteView extends LinearLayout {

	ImageView avatar;
	LinearLayout avatarContainer;
	LinearLayout containerInfoLite;
	android.widget.ImageView iconClose;
	android.widget.ImageView iconOpen;
	Drawable defaultDrawable;
	/**
	 * By default the avatar and name are hidden and the title bar is shown.
	 */
	boolean showAvatar = false;
	boolean showInfo = false;
	boolean showTitle = true;

	public PatientInfoLiteView(Context context) {
		super(context);
		initView();
	}

	public PatientInfoLiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	public PatientInfoLiteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setPatient(Patient patient) {
		if (patient == null)
			return;
		TextView namePatient = (TextView) findViewById(R.id.name_medical_session_detail);
		namePatient.setText(patient.getFullName());

		TextView codePatient = (TextView) findViewById(R.id.code_medical_session_detail);
		codePatient.setText(patient.getCode());

		TextView genderView = (TextView) findViewById(R.id.gender_medical_session_detail);
		GenderRange gender = new GenderRange(patient.getGender());
		genderView.setText(gender.toString());

		TextView dobView = (TextView) findViewById(R.id.dob_medical_session_detail);
		@SuppressWarnings("unused")
		SimpleDateFormat dob = new SimpleDateFormat("dd/MM/yyyy");
		Date birthday = patient.getDob();

		// A missing birth date shows as blank text.
		String dobText = (birthday == null) ? "" : FormatUtil
				.formatDOB(birthday);

		dobView.setText(dobText);

		// The name text is shown or hidden together with the avatar.
		if (showAvatar == false) {
			avatarContainer.setVisibility(View.GONE);
			namePatient.setVisibility(View.GONE);
		} else {
			avatarContainer.setVisibility(View.VISIBLE);
			namePatient.setVisibility(View.VISIBLE);
			// The avatar starts with the gender's default drawable and gets a photo source only
			// when a URI can be built. getAvatar returns null until this branch has run.
			avatar = OPClientUtil.createImageView(
					avatarContainer,
					getResources().getDrawable(
							OPClientUtil.getDefaultAvatarResourceId(patient
									.getGender())));

			avatar.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

			String photoResourceId = patient.getPhotoResourceId();

			IStorageHandler storageHandler = StorageManager.getHandler();

			// Only load the photo when there is one; the phone layout below still needs setting up
			if (storageHandler != null
					&& !ValidationUtil.isNullOrEmpty(photoResourceId)) {
				String url = storageHandler.getResourceURI("system/"
						+ photoResourceId);

				Log.d("Load image from " + url);

				avatar.setImageSource(url,
						R.dimen.patient_info_avartar_width,
						R.dimen.patient_info_avartar_height);
			}
		}

		// On tablets setPatient ends here; the collapsible block is set up only on phones.
		boolean tabletDevice = OPClientUtil.isTabletDevice(getContext());
		if (!tabletDevice) {

			// These three fields are assigned only here, and showLayoutInfo depends on them, so it
			// must not run before this point.
			containerInfoLite = (LinearLayout) findViewById(R.id.container_patient_info_lite_phone);
			iconClose = (android.widget.ImageView) findViewById(R.id.icon_close_medical_session_detail);
			iconOpen = (android.widget.ImageView) findViewById(R.id.icon_open_medical_session_detail);

			LinearLayout containerTitle = (LinearLayout) findViewById(R.id.container_title_patient_info_lite_phone);

			// Without a title there is nothing to tap, so the details are forced visible whatever
			// the stored preference says.
			if (showTitle == false) {
				containerTitle.setVisibility(View.GONE);
				containerInfoLite.setVisibility(View.VISIBLE);
			} else {
				showLayoutInfo();
				containerTitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						System.out.println("show info: "
								+ String.valueOf(Pref.get("showInfo", true)));

						// Each tap flips the stored flag and redraws. A stored true becomes false,
						// which hides the details and swaps the open icon for the close icon.
						Pref.set("showInfo", !Pref.get("showInfo", true));
						showLayoutInfo();

					}

				});

			}

		}
	}

	/**
	 * Reads the stored preference rather than the field of the same name, so every instance sees
	 * one shared state. The expanded state shows the open icon and the collapsed state shows the
	 * close icon.
	 */
	private void showLayoutInfo() {
		boolean showInfo = Pref.get("showInfo", true);
		if (showInfo) {
			containerInfoLite.setVisibility(View.VISIBLE);
			iconOpen.setVisibility(VISIBLE);
			iconClose.setVisibility(GONE);
		} else {
			containerInfoLite.setVisibility(View.GONE);
			iconOpen.setVisibility(GONE);
			iconClose.setVisibility(VISIBLE);
		}
	}

	private void initView() {
		removeAllViews();
		defaultDrawable = getResources().getDrawable(
				R.drawable.default_avatar);
		boolean tabletDevice = OPClientUtil.isTabletDevice(getContext());
		// Whichever layout is chosen must contain avatar_container, which setPatient uses whether
		// the avatar is shown or hidden.
		LayoutInflater.from(getContext()).inflate(
				tabletDevice ? R.layout.patient_info_lite_view
						: R.layout.phone_patient_info_lite_view, this);

		avatarContainer = (LinearLayout) findViewById(R.id.avatar_container);

	}

	public ImageView getAvatar() {
		return avatar;
	}

}
