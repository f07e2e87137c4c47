/*
 * Checks the patient detail screen, which is reached by long-pressing a session in the recent list
 * and choosing the patient action. It covers several cases: a change saved by another client
 * reaches every open screen, the sessions tab follows reloads, and edits to history and allergies
 * reach the server. Each test signs in against the server that ScreenTest seeded, opens the screen
 * and selects a page with tab. It then acts through Screens and polls the server through remote
 * until the saved value appears, because saves finish asynchronously.
 */
package vn.daltenor.openpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.vn.daltenor.testing.UiWait;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.PastMajorIllness;
import vn.daltenor.op.service.model.PatientMedicalHx;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.remoting.core.ServiceFactory;

/**
 * The patient screen, opened from a session of the recent list.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientScreenTest extends ScreenTest {
	@Test
	public void anotherUsersChangeToAPatientWithoutPhotoRefreshesItsScreens() throws Exception {
		RecentMedicalSessionActivity recent = signedIn();
		// Both screens are opened from the same recent list for session 4, one by a tap and one
		// through the long-press action, so both are alive when the pushed change arrives.
		MedicalSessionDetailActivity session = open(recent, 4, null, MedicalSessionDetailActivity.class);
		PatientDetailActivity patient = open(recent, 4, "Xem TT bệnh nhân", PatientDetailActivity.class);
		UiWait.until(() -> "Bệnh nhân: Phạm Thị Hà".equals(patient.getTitle().toString())
				&& Screens.texts(session).contains("Phạm Thị Hà"));

		// The patient is read back from the server and only its given name is changed, so
		// updatePatient sends every other field as stored.
		Patient changed = remote(() -> patients().getPatientById(4));
		changed.setGivenName("Hạnh");
		// This goes over HTTP under a different session, so the app can only learn of it through
		// the event channel and not from its own save.
		byAnotherUser(IPatientService.class, "updatePatient", changed);
		// The wait needs both the title and the session screen's texts to change, proving that one
		// event refreshes every open screen that shows this patient.
		UiWait.until(() -> "Bệnh nhân: Phạm Thị Hạnh".equals(patient.getTitle().toString())
				&& Screens.texts(session).contains("Phạm Thị Hạnh"));
		assertEquals("Hạnh", remote(() -> patients().getPatientById(4)).getGivenName());
	}

	private static IPatientService patients() {
		return ServiceFactory.get(IPatientService.class);
	}

	/**
	 * Waits for the pager's page at index to be built and its container to show, selects that
	 * page, then lets the main looper settle so the page's rows can be read; the tests below use 1
	 * for sessions, 2 for history and 3 for allergies.
	 */
	private static View tab(PatientDetailActivity screen, int index) throws Exception {
		UiWait.until(() -> screen.collectionViews.get(index) != null && screen.container.getVisibility() == View.VISIBLE);
		screen.pager.setCurrentItem(index);
		UiWait.untilIdle();
		return screen.collectionViews.get(index);
	}

	/**
	 * Signs in anew each time; the tests below assume that session 1 leads to patient 2 and
	 * session 3 to patient 1.
	 */
	private static PatientDetailActivity patientOf(int session) throws Exception {
		return open(signedIn(), session, "Xem TT bệnh nhân", PatientDetailActivity.class);
	}

	@Test
	public void theSessionsTabShowsTheListOfTheLastLoad() throws Exception {
		PatientDetailActivity screen = patientOf(1);
		View sessions = tab(screen, 1);
		// Waiting for the first diagnosis row before any change ensures the later check sees a
		// reload and not the first load.
		Screens.row(sessions, "I10 - Tăng huyết áp", null);
		// Arguments are positional and follow updateMedicalSessionInfo's parameter order on the
		// server.
		byAnotherUser(IMedicalService.class, "updateMedicalSessionInfo", 1, null, "Đau đầu, chóng mặt", "Huyết áp cao",
				null, "E11", null);
		// An unchanged save of patient 2 by another user is what the test relies on to trigger the
		// reload awaited next; the diagnosis change alone is never awaited.
		byAnotherUser(IPatientService.class, "updatePatient", remote(() -> patients().getPatientById(2)));
		Screens.row(sessions, "E11 - Đái tháo đường", null);
		// Tapping the reloaded row must still start the session screen.
		Screens.next(screen, MedicalSessionDetailActivity.class);
	}

	private static PatientMedicalHx history(int patientId) throws Exception {
		return remote(() -> ServiceFactory.get(IMedicalService.class).getPatientMedicalHx(patientId));
	}

	/**
	 * Read fresh from the server on each call, so the polls below see new saves.
	 */
	private static PastMajorIllness pastIllness() throws Exception {
		return history(2).getPastMajorIllnesses().get(0);
	}

	@Test
	public void historyKeepsTheCodeOfAnEditedIllnessAndTheOtherInfoText() throws Exception {
		View history = tab(patientOf(1), 2);
		Screens.row(history, "J18: Viêm phổi", "Cập nhật bệnh");
		((EditText) Screens.top().findViewById(R.id.year_past_major_illness_edit_text)).setText("2016");
		// The year was typed into the dialog's year field; this presses the dialog's save button.
		Screens.answer(null, "Cập nhật");
		// Only the year is compared, formatted in the JVM's default time zone, because the dialog
		// takes a year while the server stores a date.
		UiWait.until(() -> "2016".equals(new java.text.SimpleDateFormat("yyyy").format(pastIllness().getWhen())));
		// The disease group code must survive an edit where only the year was typed.
		assertEquals("J18", pastIllness().getDiseaseGroupCode());

		View footer = Screens.rowView(history, "Hút thuốc lá 10 năm, đã bỏ");
		((EditText) footer.findViewById(R.id.content_collection_medical_history_orther)).setText("Hút thuốc lá 10 năm, đã bỏ từ 2020");
		// The footer row carries its own edit field and save button, so the other-info text is
		// edited in place rather than through a dialog.
		footer.findViewById(R.id.btn_save_collection_medical_history_orther).performClick();
		UiWait.until(() -> "Hút thuốc lá 10 năm, đã bỏ từ 2020"
				.equals(history(2).getOtherInfo()));
	}

	/**
	 * The history tab's other-info row once it shows its form's name, when the tab has loaded again
	 * since the row given was shown.
	 */
	private static View otherInfo(PatientDetailActivity screen, View shownBefore) throws Exception {
		View history = tab(screen, 2);
		// A null shownBefore lets the wait end as soon as any such row exists.
		UiWait.until(() -> Screens.rowView(history, "Tiền sử khác") != shownBefore);
		return Screens.rowView(history, "Tiền sử khác");
	}

	private static TemplateContentEditorActivity otherInfoForm(PatientDetailActivity screen, View otherInfo) throws Exception {
		otherInfo.findViewById(R.id.btn_view_collection_medical_history).performClick();
		return openedForm(screen);
	}

	@Test
	public void theFilledOtherInfoFormIsSavedAndShownAgain() throws Exception {
		PatientDetailActivity screen = patientOf(3);
		// On first load any other-info row will do, hence null.
		View shown = otherInfo(screen, null);
		String result = fillAndGoBack(screen, otherInfoForm(screen, shown), "Hút 5 điếu mỗi ngày");
		UiWait.until(() -> result.equals(history(1).getOtherInfo()));
		// The form's template code is stored alongside its text.
		assertEquals("TS_KHAC", history(1).getOtherInfoTemplateCode());
		// Reopening the form from the row of a later load must show the typed text, proving it
		// came back from the server.
		assertTrue(Screens.texts(otherInfoForm(screen, otherInfo(screen, shown))).contains("Hút 5 điếu mỗi ngày"));
	}

	@Test
	public void anAllergyEditedIntoOneThePatientHasLeavesOnlyThatOne() throws Exception {
		View allergies = tab(patientOf(3), 3);
		Screens.row(allergies, "Penicillin", "Cập nhật dị ứng");
		// The name field takes typing half a second after the dialog fills it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Typing a prefix and picking a suggestion replaces the name of the existing allergy.
		Screens.pick(Screens.top(), "Hải", "Hải sản");
		Screens.answer(null, "Cập nhật");
		// Waits for exactly one allergy, so the edit replaced the old entry instead of adding a
		// second.
		UiWait.until(() -> remote(() -> patients().getPatientById(1)).getAllergies().size() == 1);
		assertEquals("Hải sản", remote(() -> patients().getPatientById(1)).getAllergies().get(0).getName());
	}

	@Test
	public void anAllergyShowsItsTypeFirst() throws Exception {
		View allergies = tab(patientOf(1), 3);
		UiWait.until(() -> Screens.texts(allergies).contains("Aspirin"));
		List<String> texts = Screens.texts(allergies);
		// Texts are collected depth first in view order, so the type label sitting right before
		// the name means it is shown first.
		assertEquals(texts.indexOf("Thuốc:") + 1, texts.indexOf("Aspirin"));
	}
}
