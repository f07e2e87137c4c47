/*
 * Checks the recent sessions list shown right after sign-in. The banner with the result count must
 * stay up for a while and then hide. A row reused as convertView must take the default avatar of
 * its new session's patient instead of keeping the old one.
 */
package vn.daltenor.openpractice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.testing.UiWait;
import com.vn.daltenor.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.daltenor.op.service.model.MedicalSession;

/**
 * The recent sessions list after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentSessionsTest extends ScreenTest {
	@Test
	public void theCountStaysReadableThenHides() throws Exception {
		RecentMedicalSessionActivity recent = signedIn();
		View banner = recent.findViewById(R.id.searchResultView);
		UiWait.until(() -> banner.getVisibility() == View.VISIBLE);
		// The count is read before idling, so the text checked is the one shown on first display.
		String count = ((TextView) banner.findViewById(R.id.resultTextView)).getText().toString();
		// After 2.5 s of simulated main-looper time the banner must still show; after 5 s more it
		// must be gone, so the hide delay lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Có 8/8 phiên khám được tìm thấy.", count);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void aRecycledRowShowsTheDefaultAvatarOfItsOwnPatient() throws Exception {
		RecentMedicalSessionActivity recent = signedIn();
		android.widget.ListView list = (android.widget.ListView) sessions(recent).getChildAt(0);
		int boy = sessions(recent).getItems().indexOf(findSession(recent, 2));
		int woman = sessions(recent).getItems().indexOf(findSession(recent, 4));
		View row = list.getAdapter().getView(boy, null, list);
		assertEquals(R.drawable.avatar_male, avatar(row));
		// The row built for one session is passed back as convertView for another, as ListView
		// does when scrolling, so getView must overwrite the avatar.
		list.getAdapter().getView(woman, row, list);
		assertEquals(R.drawable.avatar_female, avatar(row));
	}

	private static MedicalSession findSession(RecentMedicalSessionActivity recent, int id) {
		for (MedicalSession session : sessions(recent).getItems()) {
			if (session.getId() == id) {
				return session;
			}
		}
		// Fails the test when the loaded list lacks the id.
		throw new AssertionError("No session " + id);
	}

	private static int avatar(View row) {
		ImageView avatar = (ImageView) row.findViewById(R.id.ralatedTag);
		// Gives the resource id of the drawable that Robolectric loaded into the row's image.
		return shadowOf(avatar.getDrawable()).getCreatedFromResId();
	}
}
