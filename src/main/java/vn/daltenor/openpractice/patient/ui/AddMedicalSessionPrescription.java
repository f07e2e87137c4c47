/*
 * Builds one prescription row for a form: a drug field, a quantity box with the drug's
 * encapsulation unit beside it, and a usage-guide field. The PrescriptionItem passed to the
 * constructor chooses the mode. A null item gives adding mode, where the drug is chosen through an
 * autocomplete that searches the medical service. An existing item gives editing mode, which shows
 * the item's drug name as fixed text and pre-fills the quantity and the guide. Both modes share
 * one guide autocomplete, fed by the server's usage-guide reference data, and the values are read
 * back through getPrescription or the individual getters.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.PrescriptionItem;
import vn.daltenor.op.service.model.Unit;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class AddMedicalSessionPrescription extends LinearLayout {
	private TextView unit;
	private EditText editQuantity;
	private LinearLayout editDesUsage;
	private LinearLayout editTextContainer;
	
	/**
	 * Null in adding mode and the item being edited otherwise; getPrescription writes the inputs
	 * back into this same object.
	 */
	private PrescriptionItem prescriptionItem;
	/**
	 * Created only by initViewAdding, so it stays null in editing mode.
	 */
	private DynamicAutoCompleteEditTextView<DrugProduct> prescriptionAutoComplete;
	private DynamicAutoCompleteEditTextView<String> desUsageAutoComplete;
	
	public AddMedicalSessionPrescription(Context context, PrescriptionItem prescriptionItem) {
		super(context);
		
		initView(prescriptionItem);
	}
	
	private void initView(PrescriptionItem prescriptionItem) {
		// Clears any children before the layout is inflated into this view, so the container,
		// quantity and usage lookups below find exactly one copy.
		this.removeAllViews();
		
		LayoutInflater.from(getContext()).inflate(
				R.layout.add_medical_session_prescription_item, this);
		editTextContainer = (LinearLayout)this.findViewById(R.id.editTextContainer_prescription);
		editQuantity = (EditText)findViewById(R.id.edit_quantity_prescription);
		
		// Sets the keyboard action label for the quantity box, reusing whatever action id the
		// field already has.
		editQuantity.setImeActionLabel("Chỉ dẫn dùng",
				editQuantity.getImeActionId());
		
		unit = (TextView) findViewById(R.id.unit_prescription);
		editDesUsage = (LinearLayout)findViewById(R.id.edit_des_usage_prescription);
		this.prescriptionItem = prescriptionItem;
		// Without an existing item the view lets the user pick a drug; otherwise it edits the given item
		if (this.prescriptionItem == null) {
			initViewAdding();
		} else {
			initViewEditing();
		}
		
	}
	
	/**
	 * Editing mode shows the drug as a bold, full-width label instead of an autocomplete, so the
	 * drug of an existing item cannot be changed here.
	 */
	private void initViewEditing() {
		TextView drugName = new TextView(getContext());
		drugName.setTextAppearance(getContext(), R.style.font_size_header);
		drugName.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		drugName.setLayoutParams(layoutParams);
		DrugProduct drug = prescriptionItem.getDrug();
		drugName.setText(drug.getName());
		
		Unit encapsulationUnit = drug.getEncapsulationUnit();
		// A drug without an encapsulation unit leaves the unit label empty instead of showing
		// "null".
		unit.setText(encapsulationUnit == null ? "" : encapsulationUnit.toString());
		
		editTextContainer.addView(drugName, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The float quantity is turned into text first, e.g. 2.0f becomes "2.0", and
		// FormatUtil.removeZeroSign then formats it for display.
		editQuantity.setText(FormatUtil.removeZeroSign(String.valueOf(prescriptionItem.getQuantity())));
		createDesUsageAutoComplete();
		// createDesUsageAutoComplete must run first because it creates desUsageAutoComplete; the
		// saved guide is then shown as editable text.
		desUsageAutoComplete.setText(prescriptionItem.getGuide());
	}
	
	private void initViewAdding() {
		prescriptionAutoComplete = new DynamicAutoCompleteEditTextView<DrugProduct>(getContext()) {
			@Override
			protected void setupView(int position, DrugProduct data, View view) {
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
		prescriptionAutoComplete.getAutoCompleteTextView().setTextColor(Color.BLACK);
		prescriptionAutoComplete.setHint("Tên thuốc");
		prescriptionAutoComplete.setContentProvider(new AbstractRankedMatchingContentProvider<DrugProduct>() {

			@Override
			public List<DrugProduct> getAvailableItems(String pattern) {
				// Each lookup asks the medical service for drugs matching the typed pattern,
				// capped at 200 results; the provider then ranks them by name.
				return ServiceFactory.get(IMedicalService.class).findDrugProducts(pattern, 200);
			}

			@Override
			public String summarize(DrugProduct object) {
				return object.getName();
			}

			@Override
			protected int getRankedMatching(String pattern, DrugProduct target) {
				return OPClientUtil.getRank(pattern, target.getName());
			}

		});
		
		// Only one drug can be picked, so getDrugProduct reads just the first selected item.
		prescriptionAutoComplete.setSupportMultiAutoComplete(false);

		prescriptionAutoComplete.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<DrugProduct>() {

			@Override
			public void onItemSelected(DrugProduct data) {
				// Picking a drug moves focus to the quantity box, pre-fills it with "0.5" and
				// shows that drug's unit, or nothing when it has none.
				editQuantity.requestFocus();
				editQuantity.setText("0.5");
				Unit encapsulationUnit = data.getEncapsulationUnit();
				unit.setText(encapsulationUnit == null ? "" : encapsulationUnit.toString());
			}
		});
		
		editTextContainer.addView(prescriptionAutoComplete, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The guide field is built after the drug field, in the same way as in editing mode.
		createDesUsageAutoComplete();
	}
	
	private void createDesUsageAutoComplete() {
		desUsageAutoComplete = new DynamicAutoCompleteEditTextView<String>(getContext()) {
			@Override
			protected void setupView(int position, String data, View view) {
				super.setupView(position, data, view);

				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				int textPadding = getResources().getDimensionPixelSize(
						R.dimen.list_item_padding);

				textView.setPadding(textPadding, textPadding, textPadding,
						textPadding);

				textView.setText(data);
			}
		};
		desUsageAutoComplete.getAutoCompleteTextView().setTextColor(Color.BLACK);
		desUsageAutoComplete.setHint("Chỉ dẫn dùng");
		
		desUsageAutoComplete.setSupportMultiAutoComplete(false);
		desUsageAutoComplete.setContentProvider(new AbstractRankedMatchingContentProvider<String>() {

			@Override
			public List<String> getAvailableItems(String pattern) {
				// Guide suggestions come from the server's "drugUsageGuide" reference data,
				// filtered by the typed pattern.
				return ServiceFactory.get(ICommonOPService.class).findReferenceData("drugUsageGuide", pattern);
			}

			@Override
			public String summarize(String object) {
				return object;
			}

			@Override
			protected int getRankedMatching(String pattern, String target) {
				return OPClientUtil.getRank(pattern, target);
			}
		});
		
		
		// Picking a guide needs no extra action; the choice is read later by getDesUsage.
		desUsageAutoComplete.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<String>() {
			@Override
			public void onItemSelected(String data) {
			}
		});
		
		editDesUsage.addView(desUsageAutoComplete, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * In adding mode this returns a fresh PrescriptionItem and copies none of the inputs into it;
	 * the chosen drug, quantity and guide are available only through the getters below.
	 */
	public PrescriptionItem getPrescription() {
		if (this.prescriptionItem == null) {
			return new PrescriptionItem();
		}
		{
			// Blank text stores -1; any other text goes through Float.parseFloat, so "1.5" stores
			// 1.5f and non-numeric text throws NumberFormatException.
			String quantity = editQuantity.getText().toString();
			// -1 marks a missing quantity
			if (!ValidationUtil.containsText(quantity)) {
				this.prescriptionItem.setQuantity(-1);
			} else {
				this.prescriptionItem.setQuantity(Float.parseFloat(quantity));
			}
			
			this.prescriptionItem.setGuide(getDesUsage());
		}
		return this.prescriptionItem;
	}
	
	/**
	 * Returns null when nothing is picked. prescriptionAutoComplete exists only in adding mode.
	 */
	public DrugProduct getDrugProduct() {
		return prescriptionAutoComplete.getSelectedItem().size() > 0 ? prescriptionAutoComplete.getSelectedItem().get(0) : null;
		
	}
	
	/**
	 * A picked suggestion wins; otherwise the free text typed into the field is returned, so
	 * guides that are not in the reference data are kept.
	 */
	public String getDesUsage() {
		return desUsageAutoComplete.getSelectedItem().size() > 0 ? desUsageAutoComplete.getSelectedItem().get(0) : desUsageAutoComplete.getText();
	}
	/**
	 * Follows the same rule as getPrescription, with ValidationUtil.isNullOrEmpty as the blank
	 * check: "" gives -1 and "0.5" gives 0.5f.
	 */
	public float getQuantity() {
		return ValidationUtil.isNullOrEmpty(editQuantity.getText().toString()) ? -1 : Float.parseFloat(editQuantity.getText().toString());
	}
}
