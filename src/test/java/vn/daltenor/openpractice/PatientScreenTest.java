package vn.daltenor.openpractice;

import static org.junit.Assert.assertEquals;

import com.vn.daltenor.testing.UiWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.daltenor.op.service.IPatientService;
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
		MedicalSessionDetailActivity session = open(recent, 4, null, MedicalSessionDetailActivity.class);
		PatientDetailActivity patient = open(recent, 4, "Xem TT bệnh nhân", PatientDetailActivity.class);
		UiWait.until(() -> "Bệnh nhân: Phạm Thị Hà".equals(patient.getTitle().toString())
				&& Screens.texts(session).contains("Phạm Thị Hà"));

		Patient changed = remote(() -> patients().getPatientById(4));
		changed.setGivenName("Hạnh");
		byAnotherUser(IPatientService.class, "updatePatient", changed);
		UiWait.until(() -> "Bệnh nhân: Phạm Thị Hạnh".equals(patient.getTitle().toString())
				&& Screens.texts(session).contains("Phạm Thị Hạnh"));
		assertEquals("Hạnh", remote(() -> patients().getPatientById(4)).getGivenName());
	}

	private static IPatientService patients() {
		return ServiceFactory.get(IPatientService.class);
	}
}
