/*
 * Lists prescription items under an inflated header row, where each row shows the drug name, the
 * quantity with the drug's encapsulation unit, and the usage guide.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import java.text.DecimalFormat;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.PrescriptionItem;
import vn.daltenor.op.service.model.Unit;
import vn.daltenor.openpractice.R;

public class MedicalSessionPrescriptionListView extends ListView<PrescriptionItem> {
  public MedicalSessionPrescriptionListView(Context context) {
    super(context);
  }
  
  @Override
  protected int getItemLayoutId() {
    return R.layout.medical_session_prescription_item;
  }
  
  @Override
  protected View getHeaderView() {
      return LayoutInflater.from(getContext()).inflate(R.layout.medical_session_prescription_headerview, null);
  }
  
  @Override
  protected void setupItem(int position, PrescriptionItem data, View view) {
    if (data != null){
      TextView drugProduct = (TextView) view.findViewById(R.id.drug_product_medical_session_prescription);
      // A missing drug gives an empty name and an empty unit name instead of failing.
      DrugProduct drug = data.getDrug();
      drugProduct.setText(drug == null ? "" : drug.getName());
      
      TextView quantityTextView = (TextView) view.findViewById(R.id.quantity_medical_session_prescription);
      Unit unit = drug == null ? null : drug.getEncapsulationUnit();
      
      String unitName = unit == null ? "" : unit.getName();

      // The quantity and guide views are null-checked, so rows still bind if the layout lacks
      // either view.
      if(quantityTextView != null){
        // A whole quantity prints without decimals: 2.0 rounds to 2, passes, and "#" formats it as
        // "2", while 1.5 fails and Float.toString prints "1.5".
        if(Math.round(data.getQuantity()) == data.getQuantity()){
          DecimalFormat format = new DecimalFormat ("#");
          String result = format.format(data.getQuantity()).toString();

          quantityTextView.setText(result + " " + unitName);
        } else {
          quantityTextView.setText(Float.toString(data.getQuantity()) + " " + unitName);
        }
      }
      
      TextView desUsage = (TextView) view.findViewById(R.id.des_usage_medical_session_prescription);
      if (desUsage != null){
        String guide = data.getGuide(); 
        desUsage.setText(guide);
        
        // The guide line is hidden when containsText finds no text in it, so empty guides take no
        // space.
        desUsage.setVisibility(ValidationUtil.containsText(guide) ? View.VISIBLE : View.GONE);
      }
      
    }
  }
}
