/*
 * Renders each Illness as a list row, labelled with its disease's code and name when the group
 * code resolves in reference data and with the free-text name otherwise. The mode stored by
 * setLayout decides which extra parts of a row show: the family-member part only in
 * FamilyMemberIllnesses mode, and the year part in every mode except CurrentIllnesses. setupItem
 * reads the mode each time it runs, so a mode change affects only rows set up after it.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import java.text.SimpleDateFormat;

import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.model.CollectionHx;
import vn.daltenor.openpractice.util.OPClientUtil;

public class CollectionMedicalHistoryListView extends ListView<Illness> {

	private CollectionHx currentMode = CollectionHx.CurrentIllnesses;

	public CollectionMedicalHistoryListView(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		// Tablets and phones get different row layouts, and both must contain every id that
		// setupItem looks up, or findViewById returns null and setupItem fails.
		return OPClientUtil.isTabletDevice(getContext()) ? R.layout.collection_medical_history_item : R.layout.phone_collection_medical_history_item;
	}

	@Override
	protected void setupItem(int index, Illness data, View view) {
		TextView nameDisease = (TextView) view.findViewById(R.id.content_collection_medical_history_item);
		Disease disease = ReferenceData.getDiseaseByICDCode(data.getDiseaseGroupCode());
		// A resolved disease with code "J45" and name "Asthma" shows "J45: Asthma"; an unresolved
		// code falls back to the illness's own name.
		nameDisease.setText(disease != null ? disease.getCode() + ": " + disease.getName() : data.getName());

		LinearLayout containerYear = (LinearLayout) view.findViewById(R.id.container_year_collection_medical_history);
		LinearLayout relationShipContainer = (LinearLayout) view.findViewById(R.id.container_family_member);
		relationShipContainer.setVisibility(currentMode == CollectionHx.FamilyMemberIllnesses ? View.VISIBLE : View.GONE);
		TextView year = (TextView) view.findViewById(R.id.year_collection_medical_history_item);
		// Starts empty so that an illness with no date shows a blank year.
		String strYear = "";
		if (data.getWhen() != null) {
			// The pattern keeps only the four-digit year, read in the default time zone.
			strYear = new SimpleDateFormat("yyyy").format(data.getWhen());
		}
		year.setText(strYear);
		containerYear.setVisibility(currentMode != CollectionHx.CurrentIllnesses ? View.VISIBLE : View.GONE);

		TextView familyMemberView = (TextView) view.findViewById(R.id.family_member_collection_medical_history_item);
		// The relationship text is filled in every mode, even when its container is hidden.
		familyMemberView.setText(data.getFamilyRelationship());
	}

	public void setLayout(CollectionHx mode) {
		currentMode = mode;
	}
}
