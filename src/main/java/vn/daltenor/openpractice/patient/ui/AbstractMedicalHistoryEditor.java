/*
 * Base for LinearLayout editors of a list of Illness subtypes. Subclasses build their UI in
 * initView, load an item with initWith and write edits back with updateValue. getValueClass lets
 * this class name and instantiate the value type. initAutoCompleteView provides a ready-made
 * disease search field for subclasses to use.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.List;

import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;

public abstract class AbstractMedicalHistoryEditor<T extends Illness> extends
		LinearLayout {

	protected List<T> illnessList;

	public AbstractMedicalHistoryEditor(Context context) {
		super(context);
		// illnessList is still null here, because this constructor never sets it.
		initView();
	}

	public AbstractMedicalHistoryEditor(Context context,
	    List<T> illnesses) {
		super(context);
		// Set before initView so that the subclass's view setup can read the list.
		setIllnessList(illnesses);
		initView();
	}

	protected DynamicAutoCompleteEditTextView<Disease> initAutoCompleteView() {
		DynamicAutoCompleteEditTextView<Disease> diseaseAutoComplete = new DynamicAutoCompleteEditTextView<Disease>(
				getContext()) {
			@Override
			protected void setupView(int position, Disease data, View convertView) {
				super.setupView(position, data, convertView);

				TextView textName = (TextView) convertView
						.findViewById(android.R.id.text1);
				int paddingInPixel = getResources().getDimensionPixelSize(
						R.dimen.list_item_padding);
				textName.setPadding(paddingInPixel, paddingInPixel,
						paddingInPixel, paddingInPixel);
				// Each dropdown row reads "code - name", padded by list_item_padding on every
				// side.
				textName.setText(String.format("%s - %s", data.getCode(),
						data.getName()));
			}
		};

		diseaseAutoComplete.getAutoCompleteTextView().setImeOptions(
				EditorInfo.IME_ACTION_DONE);
		// Single selection; results are capped at OPClientUtil.MAX_ICD_ITEMS and supplied by
		// DiseaseCodeProvider.
		diseaseAutoComplete.setSupportMultiAutoComplete(false);
		diseaseAutoComplete.setHint("Mã bệnh (theo ICD-10) hoặc Tên bệnh");
		diseaseAutoComplete.setMaxResult(OPClientUtil.MAX_ICD_ITEMS);
		DynamicAutoCompleteEditTextView.IContentProvider<Disease> contentProvider = new DiseaseCodeProvider();
		diseaseAutoComplete.setContentProvider(contentProvider);

		return diseaseAutoComplete;
	}

	public abstract String editorTitle();

	public abstract Class<T> getValueClass();

	/**
	 * Fully qualified name of the value class.
	 */
	public final String getClassName() {
		return this.getValueClass().getName();
	}

	public T createEmptyValueObject() {
		T result = null;
		try {
			// Needs an accessible no-argument constructor on the value class; any failure is
			// printed and null is returned.
			result = this.getValueClass().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public abstract void initView();

	public abstract void initWith(T illness);

	public abstract void updateValue(T illness);

	public List<T> getIllnessList() {
		return illnessList;
	}

	public void setIllnessList(List<T> illnessList) {
		this.illnessList = illnessList;
	}
}
