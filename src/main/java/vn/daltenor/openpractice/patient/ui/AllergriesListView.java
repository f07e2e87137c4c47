/*
 * A list view of allergies, one row each, with the allergy name and a type prefix taken from
 * OPClientUtil.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;

public class AllergriesListView extends ListView<Allergy> {

	public AllergriesListView(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.allergies_item;
	}

	@Override
	protected void setupItem(int position, Allergy data, View view) {
		if (data != null) {
			TextView content = (TextView)view.findViewById(R.id.content_allergy_item);
			content.setText(data.getName());
			
			TextView kind = (TextView)view.findViewById(R.id.kind_allergy_item);
			
			// The type name is trimmed before the comparison, so padding around the name does not
			// stop the match; any other type, such as name "X", is shown as "X:".
			String typeName = OPClientUtil.getAllergyTypeName(data.getType()).trim();
			
			// The "other" type is not shown as a prefix
			kind.setText(typeName.equals("Khác") ? "" : typeName + ":");
		}
	}
}
