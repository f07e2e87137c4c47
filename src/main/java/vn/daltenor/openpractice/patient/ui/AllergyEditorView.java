/*
 * An editor for one allergy, with a name autocomplete over the cached reference allergies and a
 * spinner listing every AllergyType. A non-null allergy pre-selects its name and type, and picking
 * a name from the suggestions sets the spinner to that allergy's type. getAllergy then decides
 * whether to return the picked reference allergy or a new unsaved one built from the typed name
 * and the chosen type.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.ConvertUtil;
import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;
import com.vn.daltenor.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.op.service.model.AllergyType;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.util.OPClientUtil;

public class AllergyEditorView extends LinearLayout {
	private LinearLayout allergyNameContainer;
	private DynamicAutoCompleteEditTextView<Allergy> allergyNameAutoCompleteEditTextView;
	private LinearLayout allergyTypeContainer;
	private Spinner allergyTypeSpinner;
	/**
	 * The allergy passed in for editing, or null when adding; it is used only to pre-fill the
	 * fields.
	 */
	private Allergy value;

	public AllergyEditorView(Context context, Allergy value) {
		super(context);
		
		initView(value);
	}
	
	private void initView(Allergy value) {
		this.value = value;
		LayoutInflater.from(getContext()).inflate(R.layout.allergy_editor_view, this);
		allergyNameContainer = (LinearLayout)findViewById(R.id.allergyNameContainer);
		allergyTypeContainer = (LinearLayout)findViewById(R.id.allergyTypeContainer);
		
		allergyTypeSpinner = new Spinner(getContext()) {
			@Override
			protected String valueOf(int index, Object data) {
				return OPClientUtil.getAllergyTypeName((AllergyType)data);
			}
		};
		
		// The identity conversion only turns the enum values into a List of Object for setItems;
		// the spinner's valueOf shows each value by its display name.
		List<Object> allergyList = ConvertUtil.convertFrom(Arrays.asList(AllergyType.values()), 
			new ConvertUtil.IConvert<AllergyType, Object>() {

				@Override
				public Object convert(AllergyType from) {
					return from;
				}
			});
		allergyTypeSpinner.setItems(allergyList);
		
		allergyTypeContainer.addView(allergyTypeSpinner, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		initEditorView();
	}
	
	private void initEditorView() {
		allergyNameAutoCompleteEditTextView = new DynamicAutoCompleteEditTextView<Allergy>(getContext()) {
			@Override
			protected void setupView(int position, Allergy data, View view) {
				super.setupView(position, data, view);

				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				int textPadding = getResources().getDimensionPixelSize(
						R.dimen.list_item_padding);

				textView.setPadding(textPadding, textPadding, textPadding,
						textPadding);

				textView.setText(data.getName());
			}
		};
		
		allergyNameAutoCompleteEditTextView.setHint("Tên dị ứng");
		
		allergyNameAutoCompleteEditTextView.getAutoCompleteTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		allergyNameAutoCompleteEditTextView.setContentProvider(new AbstractRankedMatchingContentProvider<Allergy>() {

			@Override
			public List<Allergy> getAvailableItems(String pattern) {
				// The whole cached reference list is returned for every pattern; filtering and
				// ordering come only from getRankedMatching.
				return ReferenceData.getAllergies();
			}

			@Override
			protected int getRankedMatching(String pattern, Allergy target) {
				return OPClientUtil.getRank(pattern, target.getName());
			}

			@Override
			public String summarize(Allergy object) {
				return object.getName();
			}
		});
		
		allergyNameAutoCompleteEditTextView.setSupportMultiAutoComplete(false);

		allergyNameAutoCompleteEditTextView.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<Allergy>() {

			@Override
			public void onItemSelected(Allergy data) {
				// Selecting a suggestion copies its type into the spinner, so an unchanged pick
				// satisfies the same-type check in getAllergy.
				initEditor(data);
			}
		});
		
		// Runs before the view is added to its container, so the dialog opens with the name and
		// type already filled in.
		if (value != null) {
			allergyNameAutoCompleteEditTextView.setSelectedItem(value);
			allergyTypeSpinner.setSelectedItem(value.getType());
		}
		
		this.allergyNameContainer.addView(allergyNameAutoCompleteEditTextView, 
				new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void initEditor (Allergy data) {
		allergyTypeSpinner.setSelectedItem(data.getType());
	}
	
	public Allergy getAllergy() {
		Allergy value = new Allergy();
		try {
			// Reuse the selected allergy only if its type was not changed; otherwise build a new one
			List<Allergy> items = allergyNameAutoCompleteEditTextView.getSelectedItem();
			// The spinner value is compared by identity, which works for enum constants. For
			// example, if allergy A of one type is picked and the spinner is then changed to
			// another type, a new allergy named A is returned with id 0, and AllergiesView creates
			// it on the server.
			if (items.size() > 0 && items.get(0).getType() == allergyTypeSpinner.getSelectedItem()) {
				value = allergyNameAutoCompleteEditTextView.getSelectedItem().get(0);
			} else {
				value.setName(allergyNameAutoCompleteEditTextView.getText());
				value.setType((AllergyType)allergyTypeSpinner.getSelectedItem());
				value.setId(0);
			}
		} catch (Exception e) {
		}
		return value;
	}
	
}
