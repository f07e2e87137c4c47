/*
 * Edits one family member illness: a disease picked from suggestions or typed freely, a year, and
 * a relationship. initView builds both autocomplete fields and places them in their layout
 * containers, so it must run before initWith loads a record or updateValue writes the fields back.
 * updateValue keeps the disease as either a code or a free-text name and clears the other.
 * Relationship suggestions come from the remote service's reference data; the disease field comes
 * from the inherited initAutoCompleteView.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.FamilyMemberIllness;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class FamilyMemberIllnessEditor extends AbstractMedicalHistoryEditor<FamilyMemberIllness> {

	private DynamicAutoCompleteEditTextView<Disease> diseaseAutoCompleteEditTextView;
	private DynamicAutoCompleteEditTextView<String> familyRelationshipAutoCompleteEditTextView;
	private EditText yearIllnessEditText;
	
	public FamilyMemberIllnessEditor(Context context) {
		super(context);
	}
	
	public FamilyMemberIllnessEditor(Context context, List<FamilyMemberIllness> illnesses) {
		super(context, illnesses);
	}

	@Override
	public void initView() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.family_member_illnesses_editor, this);
	
		// The anonymous subclass pads each suggestion row and shows the plain relationship string.
		this.familyRelationshipAutoCompleteEditTextView = new DynamicAutoCompleteEditTextView<String>(getContext()) {
			
			@Override
			protected void setupView(int index, String data, View view) {
				super.setupView(index, data, view);
				
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				
				int padding = this.getResources().getDimensionPixelSize(R.dimen.list_item_padding);
				textView.setPadding(padding, padding, padding, padding);
				
				textView.setText(data);
			}
			
		};
		
		MultiAutoCompleteTextView autoCompleteTextView = this.familyRelationshipAutoCompleteEditTextView.getAutoCompleteTextView();
		autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Only one relationship can be chosen, so getSelectedItem holds at most the first pick
		// read below.
		this.familyRelationshipAutoCompleteEditTextView.setSupportMultiAutoComplete(false);
		this.familyRelationshipAutoCompleteEditTextView.setHint("Quan hệ");
		
		this.familyRelationshipAutoCompleteEditTextView.setContentProvider(new AbstractRankedMatchingContentProvider<String>() {
			

			@Override
			public List<String> getAvailableItems(String text) {
				// Suggestions are fetched from the service's "familyRelationship" reference set,
				// filtered by the typed text.
				return ServiceFactory.get(ICommonOPService.class).findReferenceData("familyRelationship", text);
			}

			@Override
			public String summarize(String object) {
				return object;
			}
		
			@Override
			protected int getRankedMatching(String text, String item) {
				// Suggestions are ranked against the typed text by OPClientUtil.getRank.
				return OPClientUtil.getRank(text, item);
			}
		});
		
		this.yearIllnessEditText = (EditText) this.findViewById(R.id.year_family_member_illness_edit_text);
		this.yearIllnessEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		this.diseaseAutoCompleteEditTextView = this.initAutoCompleteView();

		LinearLayout diseaseLayout = (LinearLayout) this.findViewById(R.id.family_member_illness_container);
		diseaseLayout.addView(this.diseaseAutoCompleteEditTextView,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout familyRelationshipLayout = (LinearLayout) this.findViewById(R.id.family_relationship_container);
		familyRelationshipLayout.addView(this.familyRelationshipAutoCompleteEditTextView,
											new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
	}

	@Override
	public void updateValue(FamilyMemberIllness illness) {
	
		// A picked disease is stored by code with a blank name; otherwise the typed text becomes
		// the name and the code is blanked.
		if (this.diseaseAutoCompleteEditTextView.getSelectedItem().size() > 0) {
			Disease disease = this.diseaseAutoCompleteEditTextView.getSelectedItem().get(0);
			illness.setName("");
			illness.setDiseaseGroupCode(disease.getCode());
		} else {
			illness.setName(diseaseAutoCompleteEditTextView.getText().toString());
			illness.setDiseaseGroupCode("");
		}

		String year = yearIllnessEditText.getText().toString();
		
		
		// An empty year field leaves the record's date unchanged.
		if (!ValidationUtil.isNullOrEmpty(year)) {
			
			int yearValue = -1;
			
			try {
				// Text that does not parse leaves yearValue at -1, which is still written into the
				// calendar below.
				yearValue = Integer.parseInt(yearIllnessEditText.getText().toString());	
			} catch (NumberFormatException e) {
				
			}
			
			// The calendar starts at the current date and time and only its year is replaced, so
			// entering 1998 on any day stores that month, day and time in 1998.
			Calendar calendarYear = Calendar.getInstance();
			calendarYear.set(Calendar.YEAR, yearValue);
			illness.setWhen(calendarYear.getTime());
		}//end if
		
	
		
		// The relationship is the picked suggestion if there is one, else the typed text.
		if (this.familyRelationshipAutoCompleteEditTextView.getSelectedItem().size() > 0) {
			String relationship = this.familyRelationshipAutoCompleteEditTextView.getSelectedItem().get(0);
			illness.setFamilyRelationship(relationship);
		} else {
			illness.setFamilyRelationship(this.familyRelationshipAutoCompleteEditTextView.getText().toString());
		}//end if


		
		
	}

	@Override
	public void initWith(FamilyMemberIllness illness) {
		
		// A null record leaves every field as initView built it.
		if (illness != null) {
			// The stored code is looked up in local reference data; a code with no match falls
			// back to the free-text name.
			Disease disease = ReferenceData.getDiseaseByICDCode(illness.getDiseaseGroupCode());
			
			// A known disease is selected as a picked suggestion is, which shows its suggestion text,
			// so saving keeps its code; only a free-text name is written as it is.
			if (disease != null) {
				this.diseaseAutoCompleteEditTextView.setSelectedItem(disease);
			} else {
				this.diseaseAutoCompleteEditTextView.setText(illness.getName());
			}
			
			
			Date date = illness.getWhen();
			
			if (date != null) {
				// Only the year of the stored date is shown; the next updateValue rebuilds the
				// date from today with that year.
				int year =  Integer.parseInt(FormatUtil.formatYear(date));
				
				this.yearIllnessEditText.setText(Integer.toString(year));	
			}//end if
			
			
			
			
			
			// The relationship is set as text, not as a selected item, so updateValue reads it
			// back through getText unless a suggestion is picked.
			if (illness.getFamilyRelationship() != null) {
				this.familyRelationshipAutoCompleteEditTextView.setText(illness.getFamilyRelationship());
			}//end if
			
		}
		
	}
	
	@Override
	public Class<FamilyMemberIllness> getValueClass() {
		return FamilyMemberIllness.class;
	}

	@Override
	public String editorTitle() {
		return "Bệnh thành viên trong GĐ";
	}
	

}
