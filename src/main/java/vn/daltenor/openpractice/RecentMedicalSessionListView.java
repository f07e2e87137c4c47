/*
 * Binds recent medical sessions into list or grid rows, each showing the patient's avatar, name,
 * gender and age, address, chief complaint, a secondary reason text and a friendly start date.
 * Grid mode reuses the list's layout choice and binding method, so both modes render identically.
 * The avatar image view is built in code the first time a row view is bound, given a fixed id, and
 * found again by that id when the same view is bound later. Text views other than name and gender
 * are filled only when the chosen layout contains them.
 */
package vn.daltenor.openpractice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.widget.ImageView;
import com.vn.daltenor.widget.ListView;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.GenderRange;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.util.OPClientUtil;

public class RecentMedicalSessionListView extends ListView<MedicalSession> {
	Drawable defaultImage = getResources()
			.getDrawable(R.drawable.default_avatar);

	public RecentMedicalSessionListView(Context context) {
		super(context);
		setPageSize(30);
		setDeviderHeight(0);
	}

	@Override
	protected int getItemLayoutId() {
		// Tablets and phones get different row layouts; the grid layout id returns this same
		// choice.
		if (OPClientUtil.isTabletDevice(getContext()))
			return R.layout.medical_session_item;
		else
			return R.layout.phone_medical_session_item;
	}

	@Override
	protected int getGridColumnWidthDimenId() {
		return R.dimen.grid_item_width;
	}

	/**
	 * Returns a fixed placeholder when the reason summary has no text, an empty string when the
	 * summary just repeats the chief complaint (which has its own view), and the summary
	 * otherwise; for example, summary "Fever" with chief complaint "Fever" gives "".
	 */
	private String getSecondaryText(MedicalSession data) {
		String secondaryText = "Chưa có chẩn đoán";
		String summary = OPClientUtil.summaryMedicalSessionReason(data);
		if (ValidationUtil.containsText(summary)) {
			// summary is non-null here because containsText passed, so equals cannot throw.
			if (summary.equals(data.getChiefComplaint())) {
				secondaryText = "";
			} else {
				secondaryText = summary;
			}
		}
		return secondaryText;
	}

	@Override
	protected boolean supportGridMode() {
		return true;
	}

	@Override
	protected int getItemGridLayoutId() {
		return getItemLayoutId();
	}

	@Override
	protected void setupGridItem(final int index, final MedicalSession data,
			View view) {
		setupItem(index, data, view);
	}

	@Override
	protected void setupItem(final int index, final MedicalSession data,
			View view) {
		// A null result means this row view has not been bound before, so the avatar must be
		// created and attached.
		com.vn.daltenor.widget.ImageView avatar = (com.vn.daltenor.widget.ImageView) view
				.findViewById(R.id.ralatedTag);
		if (avatar == null) {
			LinearLayout imageContainer = (LinearLayout) view
					.findViewById(R.id.image_container);
			// The anonymous subclass supplies the app's image loader and a gender-based fallback
			// image that the base widget can ask for.
			avatar = new com.vn.daltenor.widget.ImageView(getContext()) {
				@Override
				public IImageLoader getImageLoader() {
					return OPClientUtil.getImageLoader(getContext());
				}

				// The fallback avatar is picked from the patient gender of the row this view is
				// bound to now, kept in its tag.
				@Override
				public Drawable defaultImage() {
					return getResources().getDrawable(
							OPClientUtil.getDefaultAvatarResourceId(((MedicalSession) getTag())
									.getPatient().getGender()));
				}
			};
			// Giving the new view this id is what lets findViewById return it on the next bind, so
			// the avatar is not added a second time.
			avatar.setId(R.id.ralatedTag);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			imageContainer.addView(avatar, layoutParams);
			avatar.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

			imageContainer.invalidate();
		}

		String url = OPClientUtil.getPatientPhotoUrl(data.getPatient());

		// The tag must be set before the image source, because defaultImage() reads the session
		// from the tag to choose the fallback avatar.
		avatar.setTag(data);
		// Clears the image left from the row this view showed before, before the new photo source
		// is set.
		reset(avatar);

		avatar.setImageSource(url,
				R.dimen.recent_medical_session_item_avartar_width,
				R.dimen.recent_medical_session_item_avartar_height);

		// TextView name_patient_medical_session
		TextView namePatient = (TextView) view
				.findViewById(R.id.name_patient_medical_session);
		namePatient.setText(data.getPatient().getFullName());

		// TextView gender_patient_medical_session
		TextView genderPatient = (TextView) view
				.findViewById(R.id.gender_patient_medical_session);

		Gender patientGender = data.getPatient().getGender();
		GenderRange genderRange = new GenderRange(patientGender);
		String yearDOB = FormatUtil.formatAge(data.getPatient().getDob());

		// With no gender the whole gender/age view is hidden even if a birth date exists;
		// otherwise it reads "(gender, age)", or "(gender)" when formatAge returns null.
		if (patientGender == null) {
			genderPatient.setVisibility(View.GONE);
		} else {
			genderPatient.setVisibility(View.VISIBLE);
			if (yearDOB != null) {
				genderPatient.setText("(" + genderRange.toString() + ", "
						+ yearDOB + ")");
			} else {
				genderPatient.setText("(" + genderRange.toString() + ")");
			}
		}

		// TextView address_medical_session
		TextView addressPatient = (TextView) view
				.findViewById(R.id.address_medical_session);

		if (addressPatient != null)
			addressPatient.setText(data.getPatient().getFullAddress());

		TextView chiefComplaintPatient = (TextView) view
				.findViewById(R.id.chief_complaint_medical_session);

		if (chiefComplaintPatient != null) {
			String chiefComplaint = data.getChiefComplaint();
			chiefComplaintPatient.setText(chiefComplaint);
			chiefComplaintPatient.setTextColor(getResources().getColor(
					R.color.patient_detail_content));
			// An empty or null chief complaint hides its view instead of leaving a blank line.
			chiefComplaintPatient.setVisibility(ValidationUtil
					.isNullOrEmpty(chiefComplaint) ? View.GONE : View.VISIBLE);
		}

		// TextView content_medical_session
		TextView contentMedicalSession = (TextView) view
				.findViewById(R.id.content_medical_session);

		String content = getSecondaryText(data);

		if (contentMedicalSession != null)
			contentMedicalSession.setText(content);

		// TextView date_access_medical_session
		TextView timeAccessView = (TextView) view
				.findViewById(R.id.date_access_medical_session);
		String dateStart = FormatUtil.formatFrienlyDate(data.getStartTime());
		if (timeAccessView != null)
			timeAccessView.setText(dateStart);

	}

	/**
	 * Clears the wrapped platform image view by drawable, by resource and by bitmap.
	 */
	private void reset(com.vn.daltenor.widget.ImageView imageView) {
		final android.widget.ImageView widget = imageView.provide();
		widget.setImageDrawable(null);
		widget.setImageResource(0);
		widget.setImageBitmap(null);

	}
}
