/*
 * Serves as the base for every screen test. Before each test it clears the app's tracked
 * activities and cached reference data, hands Robolectric the discovery service to bind, and
 * starts a PracticeServer on port 9999 from stubs/data. After each test it invalidates open
 * screens, signs out, and stops both the server and the service. Subclasses reach a signed-in
 * recent list through start, connect and signIn in that order, drive screens through Screens, and
 * read the server through remote. The server sits in a static field so that byAnotherUser can
 * reach its session table.
 */
package vn.daltenor.openpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.KXml2Driver;
import com.vn.daltenor.testing.UiWait;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import vn.daltenor.commons.XStreamDateConverter;
import vn.daltenor.op.server.PracticeServer;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.openpractice.broadcast.ServiceManager;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.ServiceArg;
import vn.daltenor.remoting.ServiceRequest;
import vn.daltenor.rio.service.model.Session;

/**
 * The app's screens in Robolectric, with the app's own remoting, against the server stand-in on
 * this machine at the port the app asks for, seeded afresh for each test.
 */
public abstract class ScreenTest {
	protected static final String SERVER = "Phòng khám Đa khoa Bình An";
	protected static PracticeServer server;
	/**
	 * Kept so that the service can be destroyed after each test.
	 */
	private ServiceController<ServiceManager> discovery;

	@Before
	public void freshAppAndServer() throws Exception {
		// Both calls reset static state that would otherwise carry over from the previous test.
		OpenPracticeApplication.getActivities().clear();
		ReferenceData.clearAll();
		discovery = Screens.discovery();
		// Port 9999 must match the transport URL used in byAnotherUser.
		server = new PracticeServer(new File("stubs/data"), 9999, 0, 80);
		server.start();
	}

	@After
	public void signOutAndStop() throws Exception {
		// Screens that are still referenced are marked invalid before sign-out; weak references
		// that have been cleared are skipped.
		for (java.lang.ref.WeakReference<BaseFragmentActivity> activity : OpenPracticeApplication.getActivities()) {
			if (activity.get() != null) {
				activity.get().markInvalid();
			}
		}
		// Sign-out runs before the server stops, so its call can still reach the server.
		remote(() -> {
			SecurityManager.signOut(true);
			return null;
		});
		server.stop();
		discovery.destroy();
	}

	/**
	 * A remote call made as the app makes it, off the main thread.
	 */
	protected static <T> T remote(Callable<T> call) throws Exception {
		// Each call gets its own single-thread executor, and get blocks until the call is done; an
		// exception from the call arrives wrapped in ExecutionException.
		return Executors.newSingleThreadExecutor().submit(call).get();
	}

	protected static MainActivity start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets the splash screen's delay pass in simulated time before the splash starts the login
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return Screens.next(splash, MainActivity.class);
	}

	protected static MainActivity connect() throws Exception {
		MainActivity login = start();
		// Answers the server prompt with the local address and presses connect; the login panel
		// shows once the server answers.
		Screens.answer("127.0.0.1", "Kết nối");
		UiWait.until(() -> login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		return login;
	}

	protected static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	protected static void toast(String text) throws Exception {
		UiWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static RecentMedicalSessionActivity signIn(MainActivity login) throws Exception {
		type(login, R.id.usernameEditText, "bsnam");
		type(login, R.id.passwordEditText, "123456");
		login.findViewById(R.id.loginButton).performClick();
		RecentMedicalSessionActivity recent = Screens.next(login, RecentMedicalSessionActivity.class);
		// Waits until a seeded patient's name shows and the doctor filter has a selection, so
		// callers always receive a loaded list.
		UiWait.until(() -> Screens.texts(recent).contains("Trần Văn Hùng")
				&& ((com.vn.daltenor.widget.Spinner) recent.findViewById(R.id.doctor_search)).getSelectedItem() != null);
		return recent;
	}

	protected static RecentMedicalSessionActivity signedIn() throws Exception {
		return signIn(connect());
	}

	protected static String dialogText() {
		return String.join("|", Screens.dialog());
	}

	@SuppressWarnings("unchecked")
	protected static com.vn.daltenor.widget.ListView<MedicalSession> sessions(RecentMedicalSessionActivity recent) {
		// The right container's first child is the app's list wrapper, and its own first child is
		// the Android ListView that open uses.
		return (com.vn.daltenor.widget.ListView<MedicalSession>) ((LinearLayout) recent.findViewById(R.id.rightContainer))
				.getChildAt(0);
	}

	/**
	 * Taps the row of the session in the recent list, or long-presses it and picks the action.
	 */
	protected static <T extends Activity> T open(RecentMedicalSessionActivity recent, int sessionId, String action,
			Class<T> screen) throws Exception {
		android.widget.ListView list = (android.widget.ListView) sessions(recent).getChildAt(0);
		List<MedicalSession> items = sessions(recent).getItems();
		// Walks to the session's position; an id that is not in the list runs past the end and
		// throws IndexOutOfBoundsException.
		int pos = 0;
		while (items.get(pos).getId() != sessionId) {
			pos++;
		}
		// The row view is built fresh from the adapter, so the click does not depend on the row
		// being laid out on screen.
		View row = list.getAdapter().getView(pos, null, list);
		if (action == null) {
			list.performItemClick(row, pos, pos);
		} else {
			Screens.longPress(list, row, pos, action);
		}
		return Screens.next(recent, screen);
	}

	/**
	 * The template editor that the screen opened last, once its form shows.
	 */
	protected static TemplateContentEditorActivity openedForm(Activity screen) throws Exception {
		// Consumes the started intent, so a second call waits for the next form.
		TemplateContentEditorActivity form = Screens.next(screen, TemplateContentEditorActivity.class);
		UiWait.until(() -> Screens.find(form.getWindow().getDecorView(), EditText.class) != null);
		return form;
	}

	/**
	 * Types into the form's first field, goes back and hands the form's result to the screen that
	 * opened it, as Android does. Gives that result.
	 */
	protected static String fillAndGoBack(Activity screen, TemplateContentEditorActivity form, String text) {
		// Only the first EditText in the form's tree is filled.
		Screens.find(form.getWindow().getDecorView(), EditText.class).setText(text);
		form.onBackPressed();
		// Robolectric does not deliver the result on its own, so the form's result goes to the
		// opening screen's shadow, with the form's intent as the request.
		shadowOf(screen).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
		return shadowOf(form).getResultIntent().getStringExtra("result");
	}

	/**
	 * A call that another user's client makes to the stand-in, so its change comes back to this app
	 * over the event channel.
	 */
	protected static void byAnotherUser(Class<?> service, String entry, Object... args) throws Exception {
		// Registers a second session token on the server so that the request below runs as a
		// different user.
		server.getSessions().put("nguoi-khac", new Session("nguoi-khac", null));
		ServiceRequest request = new ServiceRequest();
		request.setServiceName(service.getName());
		request.setEntryName(entry);
		// Arguments are named arg0, arg1 and so on in order, so they match the entry's parameters
		// by position.
		ServiceArg[] arguments = new ServiceArg[args.length];
		for (int i = 0; i < args.length; i++) {
			arguments[i] = new ServiceArg();
			arguments[i].setName("arg" + i);
			arguments[i].setValue(args[i]);
		}
		request.setArguments(arguments);
		// The request is serialized as XML with XStream and a date converter, then sent as UTF-8.
		XStream xstream = new XStream(new KXml2Driver());
		xstream.registerConverter(new XStreamDateConverter());
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999/op/transport").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("rio-security-token", "nguoi-khac");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(xstream.toXML(request).getBytes("UTF-8"));
		}
		// Reading the response code completes the request; any code other than 200 fails the test.
		if (connection.getResponseCode() != 200) {
			throw new AssertionError("The stand-in refused " + entry);
		}
	}
}
