/*
 * Lists diseases under an inflated header, each row showing the upper-cased code, a hyphen and the
 * name.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import vn.daltenor.op.service.model.Disease;
import vn.daltenor.openpractice.R;

public class DiagnosisListView extends ListView<Disease> {
	public DiagnosisListView(Context context) {
		super(context);
	}

	@Override
	protected View getHeaderView() {
		// Inflating with a null parent means the layout parameters of the header's root element
		// are not applied.
		return LayoutInflater.from(getContext()).inflate(R.layout.diagnosis_headerview, null);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.diagnosis_item;
	}

	@Override
	protected void setupItem(int index, Disease data, View view) {
		// A row whose item or code is null is left as its layout has it.
		if (data == null || data.getCode() == null) {
			return;
		}
		TextView content = (TextView) view.findViewById(R.id.name_medical_session_detail_diagnosis);
		// Code "j45" and name "Asthma" show "J45-Asthma"; upper-casing uses the default locale.
		content.setText(data.getCode().toUpperCase() + "-" + data.getName());
	}
}
