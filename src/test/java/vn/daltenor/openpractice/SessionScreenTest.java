package vn.daltenor.openpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.vn.daltenor.testing.UiWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.remoting.core.ServiceFactory;

/**
 * The medical session screen, opened from the recent list, and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest extends ScreenTest {
	private static MedicalSession stored(int id) throws Exception {
		return remote(() -> ServiceFactory.get(IPatientService.class).getMedicalSessionById(id));
	}

	private static LabValue lab(int session, String code) throws Exception {
		for (LabValue value : stored(session).getLabValues()) {
			if (code.equals(value.getCode())) {
				return value;
			}
		}
		return null;
	}

	private static View tab(MedicalSessionDetailActivity screen, int index) throws Exception {
		UiWait.until(() -> screen.collectionViews.get(index) != null && screen.infoLiteView.getVisibility() == View.VISIBLE);
		return screen.collectionViews.get(index);
	}

	@Test
	public void labValuesTakeDecimalsAndANewNumberNeedsOne() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 1, null, MedicalSessionDetailActivity.class);
		View labs = tab(screen, 2);
		Screens.row(labs, "Đường huyết lúc đói", "Cập nhật cận lâm sàng");
		Screens.answer("5.6", "Cập nhật");
		UiWait.until(() -> lab(1, "GLU").getNumberValue() == 5.6);

		labs.findViewById(R.id.addLabValueButton).performClick();
		UiWait.untilIdle();
		Screens.pick(Screens.top(), "Mạch", "Mạch");
		Screens.answer(null, "Thêm");
		toast("Nhập giá trị cho cận lâm sàng");
		assertEquals(null, lab(1, "PULSE"));
	}

	@Test
	public void undoingAnEditOfAnEmptyNoteHidesTheSaveBar() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 4, null, MedicalSessionDetailActivity.class);
		View states = tab(screen, 0);
		EditText note = (EditText) states.findViewById(R.id.administration_note_medical_session_detail_states);
		View saveBar = states.findViewById(R.id.container_update_medical_session_detail_states);
		note.setText("Bảo hiểm");
		assertEquals(View.VISIBLE, saveBar.getVisibility());
		note.setText("");
		assertEquals(View.GONE, saveBar.getVisibility());
	}

	@Test
	public void aQuarterTabletIsEditedAsStored() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 2, null, MedicalSessionDetailActivity.class);
		Screens.row(tab(screen, 4), "Paracetamol 500mg", "Cập nhật toa thuốc");
		assertEquals("0.25", ((EditText) Screens.top().findViewById(R.id.edit_quantity_prescription)).getText().toString());
		Screens.answer(null, "Cập nhật toa thuốc");
		UiWait.until(() -> !Screens.dialogShowing());
		assertEquals(0.25f, stored(2).getPrescription().getItems().get(0).getQuantity(), 0);
	}

	private static TemplateContentEditorActivity form(MedicalSessionDetailActivity screen) throws Exception {
		tab(screen, 3).findViewById(R.id.viewDiagnosisTemplateButton).performClick();
		TemplateContentEditorActivity form = Screens.next(screen, TemplateContentEditorActivity.class);
		UiWait.until(() -> Screens.find(form.getWindow().getDecorView(), EditText.class) != null);
		return form;
	}

	@Test
	public void theFilledDiagnosisFormIsKeptAndTheOtherDiagnosisLeavesIt() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 4, null, MedicalSessionDetailActivity.class);
		TemplateContentEditorActivity form = form(screen);
		assertTrue(Screens.texts(form).contains("Tim đều, 80 lần/phút"));
		Screens.find(form.getWindow().getDecorView(), EditText.class).setText("Tim nhanh");
		form.onBackPressed();
		String result = shadowOf(form).getResultIntent().getStringExtra("result");
		shadowOf(screen).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
		UiWait.until(() -> result.equals(stored(4).getDiagnosis()));
		assertEquals("KHAM_TQ", stored(4).getDiagnosisTemplateCode());

		View diagnosis = tab(screen, 3);
		((EditText) diagnosis.findViewById(R.id.other_note_diagnosis)).setText("Theo dõi thêm");
		diagnosis.findViewById(R.id.btn_save).performClick();
		UiWait.until(() -> "Theo dõi thêm".equals(stored(4).getOtherDiagnosis()));
		assertEquals(result, stored(4).getDiagnosis());

		assertTrue(Screens.texts(form(screen)).contains("Tim nhanh"));
	}
}
