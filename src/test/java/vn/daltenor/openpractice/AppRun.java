/*
 * Each screen is printed through Screens at every step, and each wait either ends on the expected
 * view state or a toast, or fails after its time limit.
 */
package vn.daltenor.openpractice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.vn.daltenor.testing.UiWait;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.daltenor.openpractice.broadcast.ServiceManager;

/**
 * Starts the app in Robolectric from its launcher activity and goes through its start as a user
 * does, printing each screen: the servers that its list finds on the network, the IP of the server (-Dop.ip, default 127.0.0.1), then, when
 * -Dop.user is given, sign-in with -Dop.password and the recent sessions. Run by the README, not
 * among the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		Screens.discovery();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.print("start", splash);
		// Moves the main looper clock on 2 s so work the splash posted within that time runs
		// before the next activity is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		MainActivity login = Screens.next(splash, MainActivity.class);
		Screens.print("login screen", login);
		List<ServiceManager.ServiceItem> found = login.serversView.getServiceListView().getItems();
		// Polls up to 10 s and goes on even with none found; the same list object is reread, so it
		// ends early only if that list is filled in place.
		for (long end = System.currentTimeMillis() + 10000; found.isEmpty() && System.currentTimeMillis() < end;) {
			UiWait.untilIdle();
			Thread.sleep(10);
		}
		System.out.println("== servers found on the network (mDNS): " + found.size());
		for (ServiceManager.ServiceItem item : found) {
			System.out.println("   " + item.displayName + " " + item.url);
		}
		// Enters the server IP, then presses the button with this label.
		Screens.answer(System.getProperty("op.ip", "127.0.0.1"), "Kết nối");
		// The login panel appears when the server is reached; a toast ends the wait otherwise.
		UiWait.until(() -> login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE
				|| ShadowToast.getLatestToast() != null);
		Screens.print("server chosen", login);

		String user = System.getProperty("op.user");
		// Stops after choosing the server when no user is given or the server was not reached.
		if (user == null || login.findViewById(R.id.loginPanel).getVisibility() != View.VISIBLE) {
			return;
		}
		((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(System.getProperty("op.password", ""));
		login.findViewById(R.id.loginButton).performClick();
		// A started activity means sign-in went through; a toast means it was refused.
		UiWait.until(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		if (ShadowToast.getLatestToast() != null) {
			Screens.print("sign-in refused", login);
			return;
		}
		RecentMedicalSessionActivity recent = Screens.next(login, RecentMedicalSessionActivity.class);
		// Waits until the progress indicator is hidden, then runs one more looper step so the
		// loaded rows are laid out before printing.
		UiWait.until(() -> recent.findViewById(R.id.progressContainer).getVisibility() != View.VISIBLE);
		UiWait.untilIdle();
		Screens.print("signed in", recent);
	}
}
