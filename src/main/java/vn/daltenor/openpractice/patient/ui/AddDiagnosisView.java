/*
 * Row view for entering one diagnosis. It inflates add_diagnosis_item and places a single-choice
 * disease autocomplete, fed by DiseaseCodeProvider, inside the layout's
 * editTextContainer_diagnosis container. getSelectedItem reads back the chosen Disease.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import vn.daltenor.op.service.model.Disease;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;

public class AddDiagnosisView extends LinearLayout {
  private DynamicAutoCompleteEditTextView<Disease> diagnosisAutoComplete;
  
  public AddDiagnosisView(Context context) {
    super(context);
    initView();
  }
  
  private void initView() {
    this.removeAllViews();
    
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.add_diagnosis_item, this);
    
    
    // Must exist in add_diagnosis_item, because the autocomplete is added to it at the end of this
    // method.
    final LinearLayout editTextContainer = (LinearLayout)findViewById(R.id.editTextContainer_diagnosis);
    diagnosisAutoComplete = new DynamicAutoCompleteEditTextView<Disease>(getContext()) {
      @Override
      protected void setupView(int position, Disease data, View convertView) {
        super.setupView(position, data, convertView);
        
        TextView textName = (TextView) convertView.findViewById(android.R.id.text1);
        int paddingInPixel = getResources().getDimensionPixelSize(
                R.dimen.list_item_padding);
        textName.setPadding(paddingInPixel, paddingInPixel, paddingInPixel, paddingInPixel);
        // Each row shows the disease code, a dash and the name, padded by list_item_padding on
        // every side.
        textName.setText(data.getCode() + " - " + data.getName());
      }
    };
    
    // The keyboard's action key shows Done.
    diagnosisAutoComplete.getAutoCompleteTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
    diagnosisAutoComplete.setHint("Mã bệnh (theo ICD-10)"); 
    diagnosisAutoComplete.setMaxResult(OPClientUtil.MAX_ICD_ITEMS);
    DynamicAutoCompleteEditTextView.IContentProvider<Disease> contentProvider = new DiseaseCodeProvider();
    diagnosisAutoComplete.setContentProvider(contentProvider);
    diagnosisAutoComplete.setSupportMultiAutoComplete(false);
    // The listener does nothing; the selection is read later through getSelectedItem.
    diagnosisAutoComplete.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<Disease>() {
      
      @Override
      public void onItemSelected(Disease disease) {
      }
    });
    // Fills the container's width, with the height fitted to the content.
    editTextContainer.addView(diagnosisAutoComplete, new LinearLayout.LayoutParams(
      LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    
  }
  
  public Disease getSelectedItem(){
    // Returns the first selected disease, or null when nothing is selected.
    return this.diagnosisAutoComplete.getSelectedItem().size() > 0 ? diagnosisAutoComplete.getSelectedItem().get(0) : null;
  }
  
}
