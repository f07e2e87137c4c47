/*
 * Checks the medical session screen opened by tapping a session in the recent list. It covers lab
 * values, the states note, prescriptions, vital signs, the diagnosis form and image uploads inside
 * forms. Each test signs in, takes a page by its pager index, acts through dialogs and forms via
 * Screens, then polls the stored session through stored until the save shows. changeImage plays
 * the gallery and crop steps by hand, since Robolectric does not run activities started for a
 * result by itself.
 */
package vn.daltenor.openpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.android.camera.CropImage;
import com.vn.daltenor.testing.UiWait;
import com.vn.daltenor.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.remoting.core.ServiceFactory;

/**
 * The medical session screen, opened from the recent list, and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest extends ScreenTest {
	/**
	 * Read fresh from the server on each call, so polls see later saves.
	 */
	private static MedicalSession stored(int id) throws Exception {
		return remote(() -> ServiceFactory.get(IPatientService.class).getMedicalSessionById(id));
	}

	private static LabValue lab(int session, String code) throws Exception {
		for (LabValue value : stored(session).getLabValues()) {
			if (code.equals(value.getCode())) {
				return value;
			}
		}
		// Null means the session has no lab value with that code.
		return null;
	}

	/**
	 * Unlike the patient screen's tab, this one never changes the pager's current page; it only
	 * waits for the page view to exist.
	 */
	private static View tab(MedicalSessionDetailActivity screen, int index) throws Exception {
		UiWait.until(() -> screen.collectionViews.get(index) != null && screen.container.getVisibility() == View.VISIBLE);
		return screen.collectionViews.get(index);
	}

	@Test
	public void labValuesTakeDecimalsAndANewNumberNeedsOne() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 1, null, MedicalSessionDetailActivity.class);
		View labs = tab(screen, 2);
		Screens.row(labs, "Đường huyết lúc đói", "Cập nhật cận lâm sàng");
		// Typed with a decimal point, the value must be stored as the number 5.6.
		Screens.answer("5.6", "Cập nhật");
		UiWait.until(() -> lab(1, "GLU").getNumberValue() == 5.6);
		// The row must then show the name followed by the new value.
		Screens.rowView(labs, "Đường huyết lúc đói: 5.6");

		labs.findViewById(R.id.addLabValueButton).performClick();
		UiWait.untilIdle();
		Screens.pick(Screens.top(), "Mạch", "Mạch");
		// Adding a lab value with no number must show a toast asking for one, and nothing may be
		// stored under the new code.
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
		// Typing into the empty note shows the save bar; clearing it back to empty must hide the
		// bar again.
		assertEquals(View.VISIBLE, saveBar.getVisibility());
		note.setText("");
		assertEquals(View.GONE, saveBar.getVisibility());
	}

	@Test
	public void aQuarterTabletIsEditedAsStored() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 2, null, MedicalSessionDetailActivity.class);
		Screens.row(tab(screen, 4), "Paracetamol 500mg", "Cập nhật toa thuốc");
		// The dialog must show the stored quarter tablet as 0.25, not rounded.
		assertEquals("0.25", ((EditText) Screens.top().findViewById(R.id.edit_quantity_prescription)).getText().toString());
		// The first suggesting field in the dialog holds the usage guide.
		Screens.find(Screens.top(), android.widget.AutoCompleteTextView.class).setText("Uống khi sốt, cách 6 giờ");
		Screens.answer(null, "Cập nhật toa thuốc");
		UiWait.until(() -> "Uống khi sốt, cách 6 giờ".equals(stored(2).getPrescription().getItems().get(0).getGuide()));
		// The quantity must still be exactly 0.25 after only the guide was changed.
		assertEquals(0.25f, stored(2).getPrescription().getItems().get(0).getQuantity(), 0);
	}

	@Test
	public void aCancelledVitalSignEditShowsTheStoredValueAgain() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 1, null, MedicalSessionDetailActivity.class);
		View vitals = tab(screen, 1);
		java.util.ArrayList<View> height = new java.util.ArrayList<View>();
		// The height field is found by its shown value, 168.
		vitals.findViewsWithText(height, "168", View.FIND_VIEWS_WITH_TEXT);
		((EditText) height.get(0)).setText("170");
		// The height was changed to 170, so cancel must put back the stored 168 and leave no 170.
		vitals.findViewById(R.id.btn_cancel).performClick();
		assertTrue(Screens.texts(vitals).contains("168"));
		assertFalse(Screens.texts(vitals).contains("170"));
	}

	@Test
	public void aPlanSavedAfterADrugIsAddedStays() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 1, null, MedicalSessionDetailActivity.class);
		View prescription = tab(screen, 4);
		prescription.findViewById(R.id.add_prescription).performClick();
		UiWait.untilIdle();
		Screens.pick(Screens.top(), "Para", "Paracetamol 500mg");
		((EditText) Screens.top().findViewById(R.id.edit_quantity_prescription)).setText("10");
		// The quantity typed into the dialog is 10.
		Screens.answer(null, "Thêm");
		// Waits until the server holds both drugs and the dialog has closed before the plan is
		// edited.
		UiWait.until(() -> stored(1).getPrescription().getItems().size() == 2 && Screens.dialog().isEmpty());

		EditText plan = (EditText) prescription.findViewById(R.id.plan_medical_session_prescription);
		plan.setText("Tái khám sau 1 tuần");
		prescription.findViewById(R.id.action_medical_session_prescription).findViewById(R.id.btn_save).performClick();
		UiWait.until(() -> "Tái khám sau 1 tuần".equals(stored(1).getPlan()) && Screens.dialog().isEmpty());
		// After saving, the typed plan stays in the field and the prescription action bar hides.
		assertEquals("Tái khám sau 1 tuần", plan.getText().toString());
		assertEquals(View.GONE, prescription.findViewById(R.id.action_medical_session_prescription).getVisibility());
	}

	private static TemplateContentEditorActivity form(MedicalSessionDetailActivity screen) throws Exception {
		// Opens the diagnosis form from page 3 and waits for its fields.
		tab(screen, 3).findViewById(R.id.viewDiagnosisTemplateButton).performClick();
		return openedForm(screen);
	}

	@Test
	public void theFilledDiagnosisFormIsKeptAndTheOtherDiagnosisLeavesIt() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 4, null, MedicalSessionDetailActivity.class);
		TemplateContentEditorActivity form = form(screen);
		// The form first shows its template's own text.
		assertTrue(Screens.texts(form).contains("Tim đều, 80 lần/phút"));
		String result = fillAndGoBack(screen, form, "Tim nhanh");
		UiWait.until(() -> result.equals(stored(4).getDiagnosis()));
		// The form's template code is stored with its result.
		assertEquals("KHAM_TQ", stored(4).getDiagnosisTemplateCode());

		View diagnosis = tab(screen, 3);
		((EditText) diagnosis.findViewById(R.id.other_note_diagnosis)).setText("Theo dõi thêm");
		// Saving the other-diagnosis note must leave the diagnosis text from the form unchanged.
		diagnosis.findViewById(R.id.btn_save).performClick();
		UiWait.until(() -> "Theo dõi thêm".equals(stored(4).getOtherDiagnosis()));
		assertEquals(result, stored(4).getDiagnosis());

		// Reopening the form shows the text typed earlier.
		assertTrue(Screens.texts(form(screen)).contains("Tim nhanh"));
	}

	/**
	 * Changes the form's image as a user does: the gallery answers with a picture made here, the
	 * crop screen crops it and the form uploads it. Gives the new image's id.
	 */
	private static String changeImage(TemplateContentEditorActivity form) throws Exception {
		// Waits for the image to have a URL, because the change is detected by comparing against
		// that URL.
		UiWait.until(() -> form.findViewById(R.id.macroImageView) != null
				&& ((ImageView) form.findViewById(R.id.macroImageView)).getUrl() != null);
		ImageView image = (ImageView) form.findViewById(R.id.macroImageView);
		String before = image.getUrl();
		form.findViewById(R.id.chooseImageMacro).performClick();
		// Picks the gallery entry from the popup that the choose button opens.
		Screens.menu("Chọn hình có trong thiết bị...");
		ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		File picked = new File(form.getCacheDir(), "chup.png");
		// Writes a 300 by 200 PNG into the form's cache directory for the gallery's answer.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
		// Returns the file's URI as the gallery result; the form then starts the crop screen.
		shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		UiWait.until(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// Runs the crop activity itself and hands its result code and intent back to the form.
		ShadowActivity cropped = shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
		shadowOf(form).receiveResult(crop.intent, cropped.getResultCode(), cropped.getResultIntent());
		// The form uploads the cropped image and changes the URL once that is done.
		UiWait.until(() -> !before.equals(image.getUrl()));
		// The id is whatever follows /op/files/ in the URL, for example a URL ending in
		// /op/files/abc gives abc.
		return image.getUrl().substring(image.getUrl().indexOf("/op/files/") + "/op/files/".length());
	}

	@Test
	public void aNewUltrasoundImageIsSavedAndOpensFullScreen() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 3, null, MedicalSessionDetailActivity.class);
		Screens.row(tab(screen, 2), "Siêu âm bụng", "Cập nhật cận lâm sàng");
		TemplateContentEditorActivity form = Screens.next(screen, TemplateContentEditorActivity.class);
		String id = changeImage(form);
		// The lab value's memo must refer to the new image's id.
		UiWait.until(() -> lab(3, "SIEUAM").getMemoValue().contains(id));

		form.findViewById(R.id.macroImageView).performClick();
		ImagePreviewerActivity preview = Screens.next(form, ImagePreviewerActivity.class);
		// Tapping the image opens the previewer, whose URL must end in the new id.
		assertTrue(preview.getIntent().getStringExtra("image.previewer.url").endsWith("/op/files/" + id));
	}

	@Test
	public void aNewImageInTheDiagnosisFormComesBackWithItsResult() throws Exception {
		MedicalSessionDetailActivity screen = open(signedIn(), 4, null, MedicalSessionDetailActivity.class);
		TemplateContentEditorActivity form = form(screen);
		String id = changeImage(form);
		UiWait.untilIdle();
		// No error text may show after the upload, and the result handed back on back press must
		// include the new id.
		assertFalse(dialogText().contains("Có lỗi xảy ra"));
		form.onBackPressed();
		assertTrue(shadowOf(form).getResultIntent().getStringExtra("result").contains(id));
	}
}
