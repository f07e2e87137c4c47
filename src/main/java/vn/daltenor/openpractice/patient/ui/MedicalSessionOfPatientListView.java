/*
 * Plain list of a patient's sessions in the tablet item layout, where setupItem fills each row
 * with the start date, the doctor's name and the secondary text.
 */
package vn.daltenor.openpractice.patient.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.widget.ListView;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;

public class MedicalSessionOfPatientListView extends ListView<MedicalSession> {
  public MedicalSessionOfPatientListView(Context context) {
    super(context);
  }
  
  @Override
  protected int getItemLayoutId() {
    return R.layout.medical_session_item_patient;
  }

  /**
   * Same rule as the sectioned view: summary, empty when it equals the chief complaint, or the
   * fallback label when containsText rejects it.
   */
  private String getSecondaryText(MedicalSession data) {
    String summary = OPClientUtil.summaryMedicalSessionReason(data);
      String  secondaryText = "Chưa có chẩn đoán";
      if (ValidationUtil.containsText(summary)){
        if (summary.equals(data.getChiefComplaint()))
          secondaryText = "";
        else 
          secondaryText = summary;
      }
    return secondaryText;
  }
  
  @Override
  protected void setupItem(int position, MedicalSession data, View view) {
    if (data != null){
      String dateStart = FormatUtil.formatFrienlyDate(data.getStartTime());

      TextView timeAccessView = (TextView) view.findViewById(R.id.date_access_medical_session_patient);
      timeAccessView.setText(dateStart);
      
      TextView notePatient = (TextView) view.findViewById(R.id.doctor_medical_session_patient);
      // The doctor must be non-null here.
      notePatient.setText(" " + data.getDoctor().getFullName());
      
      TextView contentMedicalSession = (TextView) view.findViewById(R.id.content_medical_session_patient);
      // Unlike the sectioned view, an empty result stays blank and does not fall back to the chief
      // complaint.
      String content = getSecondaryText(data);
      
      contentMedicalSession.setText(content);
    }
  }
  
}
