/*
 * Drives the app's start-up, connection and sign-in flows end to end under Robolectric. Each test
 * opens the splash or login activity, answers its dialogs and clicks its buttons, then checks the
 * toasts, dialogs, panel visibility and server-side state that follow. Work the app does off the
 * main thread is waited on with UiWait. The only fixed delay is the splash's, which is run by
 * advancing the main looper's clock. The tests share the running server object with the base
 * class, so one that stops the server must start a new one before it ends.
 */
package vn.daltenor.openpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.testing.UiWait;
import com.vn.daltenor.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.XmlIntercepParser;

/**
 * The app's start as a user goes through it: the activities in Robolectric, the app's own
 * remoting, and the server stand-in on this machine at the port the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest extends ScreenTest {
	@Test
	public void splashRegistersTheParsersAndOpensTheLoginScreen() throws Exception {
		// setup() runs create, start and resume, so the splash is on screen with its views laid
		// out when the assertions run.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(Screens.texts(splash).contains(splash.getString(R.string.app_name)));
		// Both preferred parsers must already be registered once setup returns, before the splash
		// hands over to the login screen.
		assertTrue(XmlIntercepParser.getIntercepParser().prefferred(IMedicalService.class.getName(), "getAllCodedDiseases"));
		assertTrue(XmlIntercepParser.getIntercepParser().prefferred(IMedicalService.class.getName(), "getAllSchema"));
		// Nothing is started yet, because the move to the login screen waits on a delay posted to
		// the main looper.
		assertTrue(shadowOf(splash).peekNextStartedActivity() == null);

		// idleFor advances the paused main looper's clock by 2000 ms and runs every task that
		// falls due, which includes the splash's delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Screens.next(splash, MainActivity.class);
		// The splash finishes itself after starting the login screen, so it is not left on the
		// back stack.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void connectingByIpShowsTheServerOnTheLoginPanel() throws Exception {
		MainActivity login = start();
		// On a first start the login screen asks for the server's IP in a dialog.
		assertTrue(dialogText().contains("Nhập địa chỉ IP của máy chủ"));
		Screens.answer("127.0.0.1", "Kết nối");
		// The connection completes asynchronously, so the panel's fields are read only after the
		// panel becomes visible.
		UiWait.until(() -> login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);

		assertEquals(SERVER, ((TextView) login.findViewById(R.id.loginMsg)).getText().toString());
		// The typed IP is expanded to the full transport URL on port 9999, the same port the test
		// server is created on in aServerThatStopsAnsweringCanBeReconnected.
		assertEquals("http://127.0.0.1:9999/op/transport", ((TextView) login.findViewById(R.id.server_ip_textview)).getText().toString());
		// The logo is the first child of image_container. Its bitmap loads in the background, so
		// the test waits for it before checking that the URL was served under /op/files.
		ImageView logo = (ImageView) ((LinearLayout) login.findViewById(R.id.image_container)).getChildAt(0);
		UiWait.until(() -> logo.getLoadedBitmap() != null);
		assertTrue(logo.getUrl().endsWith("/op/files/logo.png"));
	}

	@Test
	public void theServersListFindsTheServerAtATypedIpAndConnectsToIt() throws Exception {
		MainActivity login = start();
		// Cancelling the IP dialog leaves the user on the servers list, where an IP can be typed
		// directly.
		Screens.answer(null, "Hủy");
		ServersView servers = login.serversView;
		View connect = servers.findViewById(R.id.advancedConnectButton);
		connect.performClick();
		EditText ip = (EditText) servers.findViewById(R.id.ipEditText);
		// An empty IP must be rejected with a toast rather than an attempt to connect.
		ip.setText("");
		connect.performClick();
		toast("Vui lòng nhập địa chỉ IP máy chủ.");
		ip.setText("127.0.0.1");
		connect.performClick();
		// A connect with a real IP adds a row for the server found there, showing its transport
		// URL.
		assertTrue(Screens.texts(Screens.rowView(servers, SERVER)).contains("http://127.0.0.1:9999/op/transport"));
		// Tapping that row is what connects, as the visible login panel then shows.
		Screens.row(servers, SERVER, null);
		UiWait.until(() -> login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		assertEquals(SERVER, ((TextView) login.findViewById(R.id.loginMsg)).getText().toString());
	}

	@Test
	public void anIpTypedBeforeDiscoveryIsBoundIsKept() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing past the splash delay makes the splash start the login intent, which is then
		// built by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Made but not yet started, so the discovery service is not bound to the list yet.
		MainActivity login = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).create()
				.get();
		View connect = login.serversView.findViewById(R.id.advancedConnectButton);
		connect.performClick();
		((EditText) login.serversView.findViewById(R.id.ipEditText)).setText("127.0.0.1");
		connect.performClick();
		// The IP is saved under client.preferred.ip even though the list has no discovery service
		// bound yet, so the address is not lost.
		assertEquals("127.0.0.1", vn.daltenor.openpractice.setting.Pref.get("client.preferred.ip", ""));
	}

	@Test
	public void signInChecksWhatIsTypedThenLoadsTheRecentSessions() throws Exception {
		// Each click below leaves out or gets wrong one more field. The expected toasts are, in
		// turn: no user name, no password, a wrong password, an unknown account, and a wrong
		// password for a real account.
		MainActivity login = connect();
		login.findViewById(R.id.loginButton).performClick();
		toast("Nhập tên đăng nhập");
		type(login, R.id.usernameEditText, "bsnam");
		login.findViewById(R.id.loginButton).performClick();
		toast("Nhập mật khẩu");
		type(login, R.id.passwordEditText, "sai");
		login.findViewById(R.id.loginButton).performClick();
		toast("Tên đăng nhập hoặc mật khẩu bị sai.");
		type(login, R.id.usernameEditText, "khongco");
		type(login, R.id.passwordEditText, "123456");
		login.findViewById(R.id.loginButton).performClick();
		toast("Tài khoản không tồn tại.");
		type(login, R.id.usernameEditText, "bscuong");
		// The toast expected next has the same text as the one at 121. Clearing the recorded
		// toasts makes sure the check sees a new toast and not the old one.
		ShadowToast.reset();
		login.findViewById(R.id.loginButton).performClick();
		toast("Tên đăng nhập hoặc mật khẩu bị sai.");

		// A successful sign-in also loads the reference data: coded diseases and value schemas are
		// read back by code right after.
		RecentMedicalSessionActivity recent = signIn(login);
		assertEquals("Hen phế quản", ReferenceData.getDiseaseByICDCode("J45").getName());
		assertEquals("Chiều cao", ReferenceData.findMedicalValueSchemaByCode("HEIGHT").getName());
		assertEquals("Chỉ số khối cơ thể (BMI)", ReferenceData.findMedicalValueSchemaByCode("BMI").getName());
		assertEquals("Khám chữa bệnh", recent.getTitle().toString());
		assertTrue(Screens.texts(recent).contains("I10 - Tăng huyết áp vô căn (nguyên phát)"));
		// The app's list widget holds an android ListView as its first child. Selecting position 7
		// scrolls to the eighth row.
		com.vn.daltenor.widget.ListView<?> sessions = (com.vn.daltenor.widget.ListView<?>) ((LinearLayout) recent
				.findViewById(R.id.rightContainer)).getChildAt(0);
		((android.widget.ListView) sessions.getChildAt(0)).setSelection(7);
		// The test waits for the progress view to hide and then for idle, so any loading the
		// scroll started has finished before the rows are counted.
		UiWait.until(() -> recent.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
		UiWait.untilIdle();
		assertEquals(8, sessions.getItemCount());
		// A set of the same size proves that none of the eight sessions was loaded twice.
		assertEquals(8, new java.util.HashSet<Object>(sessions.getItems()).size());

		// A fresh login screen reconnects to the same server on its own and fills in the last user
		// name.
		MainActivity again = start();
		UiWait.until(() -> again.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		assertEquals(SERVER, ((TextView) again.findViewById(R.id.loginMsg)).getText().toString());
		assertEquals("bsnam", ((EditText) again.findViewById(R.id.usernameEditText)).getText().toString());
	}

	@Test
	public void aServerThatDoesNotAnswerLeavesTheCurrentOne() throws Exception {
		MainActivity login = connect();
		View spinner = login.findViewById(R.id.progressContainer);
		login.findViewById(R.id.chooseServerButton).performClick();
		Screens.answer(null, "Hủy");
		// Cancelling the server choice must not leave the progress spinner showing.
		assertEquals(View.GONE, spinner.getVisibility());

		login.findViewById(R.id.chooseServerButton).performClick();
		// A host that cannot be reached gives a failure toast naming its transport URL. The
		// spinner hides again, and the panel still names the server that was connected before.
		Screens.answer("khong-co.example", "Kết nối");
		toast("Kết nối đến máy chủ EvoMed tại http://khong-co.example:9999/op/transport thất bại. Vui lòng thử lại sau.");
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(SERVER, ((TextView) login.findViewById(R.id.loginMsg)).getText().toString());
		// Signing in still works, which proves the old connection was kept.
		signIn(login);
	}

	@Test
	public void logOutChangeServerAndExitAskThenSignOut() throws Exception {
		MainActivity login = connect();
		RecentMedicalSessionActivity recent = signIn(login);
		// The token is read before logging out, so the test can check that the server dropped it.
		String token = SecurityManager.getSession().getSessionId();

		shadowOf(recent).clickMenuItem(R.id.logout);
		assertTrue(dialogText().contains("Bạn có muốn đăng xuất khỏi máy chủ?"));
		Screens.answer(null, "Có");
		UiWait.until(() -> recent.isFinishing() && login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		assertFalse(server.getSessions().containsKey(token));
		RecentMedicalSessionActivity second = signIn(login);

		shadowOf(second).clickMenuItem(R.id.change_server);
		assertTrue(dialogText().contains("Bạn có thực sự muốn đổi máy chủ ?"));
		Screens.answer(null, "Có");
		// Changing the server finishes the sessions screen and brings back the IP dialog, and the
		// client no longer counts as authenticated.
		UiWait.until(() -> second.isFinishing() && dialogText().contains("Nhập địa chỉ IP của máy chủ"));
		assertFalse(SecurityManager.isAuthenticated());
		Screens.answer("127.0.0.1", "Kết nối");
		UiWait.until(() -> login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		RecentMedicalSessionActivity third = signIn(login);

		shadowOf(third).clickMenuItem(R.id.exit_app);
		assertTrue(dialogText().contains("Bạn có muốn thoát khỏi ứng dụng?"));
		Screens.answer(null, "Có");
		// Exiting finishes both the sessions screen and the login screen.
		UiWait.until(() -> third.isFinishing() && login.isFinishing());
		assertFalse(SecurityManager.isAuthenticated());
	}

	private static void search(RecentMedicalSessionActivity recent) {
		recent.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void aServerThatStopsAnsweringCanBeReconnected() throws Exception {
		MainActivity login = connect();
		RecentMedicalSessionActivity recent = signIn(login);
		// After the server stops, the next search fails, and the app closes the sessions screen
		// and shows an error dialog.
		server.stop();
		// The finally block restarts the server even when the wait fails, because later tests
		// share the same server object.
		try {
			search(recent);
			UiWait.until(() -> recent.isFinishing() && dialogText().contains("Có lỗi khi xử lý dữ liệu với máy chủ."));
		} finally {
			// The new server uses the same data folder and port 9999, so the app's stored
			// transport URL still points at it.
			server = new vn.daltenor.op.server.PracticeServer(new java.io.File("stubs/data"), 9999, 0, 80);
			server.start();
		}
		// The error dialog's reconnect button connects again and returns to the login panel.
		Screens.answer(null, "Kết nối lại");
		UiWait.until(() -> login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		assertEquals(SERVER, ((TextView) login.findViewById(R.id.loginMsg)).getText().toString());
	}

	@Test
	public void aSearchBeforeTheDoctorsLoadTakesEveryDoctor() throws Exception {
		MainActivity login = connect();
		type(login, R.id.usernameEditText, "bsnam");
		type(login, R.id.passwordEditText, "123456");
		login.findViewById(R.id.loginButton).performClick();
		// The test waits only until the login screen has started the next activity, and does not
		// let it run.
		UiWait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Searched at once, as the screen is made: the doctor list has not loaded yet.
		ActivityController<RecentMedicalSessionActivity> screen = Robolectric
				.buildActivity(RecentMedicalSessionActivity.class, shadowOf(login).getNextStartedActivity()).create();
		RecentMedicalSessionActivity recent = screen.get();
		// The search runs after create but before start, so it happens before the doctor list has
		// loaded.
		search(recent);
		// The rest of the lifecycle then runs. A search made with no doctors loaded must still
		// find all eight sessions.
		screen.start().postCreate(null).resume().visible();
		UiWait.until(() -> Screens.texts(recent).contains("Có 8/8 phiên khám được tìm thấy."));
	}

	/**
	 * Points the intent at the given activity class, runs it through setup and then destroy, and
	 * returns the destroyed instance, which has not been asked to finish.
	 */
	private static Activity closed(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().destroy()
				.get();
	}

	@Test
	public void closedScreensLeaveTheEventHub() throws Exception {
		signedIn();
		Bundle form = new Bundle();
		// The template editor needs a title inside its bundle extra to be created at all.
		form.putString(TemplateContentEditorActivity.TITLE, "Khám tổng quát");
		List<Activity> screens = Arrays.asList(closed(NoConnectionActivity.class, new Intent()),
				closed(MedicalSessionDetailActivity.class, new Intent().putExtra("medicalSessionId", 1)),
				closed(PatientDetailActivity.class, new Intent().putExtra("patientId", 2)),
				closed(TemplateContentEditorActivity.class, new Intent().putExtra(TemplateContentEditorActivity.BUNDLE, form)),
				closed(RecentMedicalSessionActivity.class, new Intent()));
		// Every event the screens could react to is published after they are destroyed. None of
		// them may finish in response, which shows that each screen stopped listening when it was
		// destroyed.
		SecurityManager.EVENT_HUB.publish("connection", true);
		SecurityManager.EVENT_HUB.publish("connection", false);
		SecurityManager.EVENT_HUB.publish("sessionTimeout");
		SecurityManager.EVENT_HUB.publish("noTransport", new HashMap<String, Object>());
		// The class name is the assertion message, so a failure names the screen that reacted.
		for (Activity screen : screens) {
			assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
		}
	}

	@Test
	public void anEndedSessionAsksToSignInAgain() throws Exception {
		MainActivity login = connect();
		RecentMedicalSessionActivity recent = signIn(login);
		// Clearing the server's sessions ends the client's session on the server side only. The
		// next call therefore meets an expired session.
		server.getSessions().clear();

		search(recent);
		UiWait.until(() -> dialogText().contains("Phiên làm việc của bạn đã kết thúc. Vui lòng đăng nhập lại"));
		Screens.answer(null, "Đồng ý");
		UiWait.until(() -> recent.isFinishing() && login.findViewById(R.id.loginPanel).getVisibility() == View.VISIBLE);
		assertFalse(SecurityManager.isAuthenticated());
		signIn(login);
		// Signing in again reloads the reference data, so the nine coded diseases are there once
		// more.
		assertEquals(9, ReferenceData.getCodedDiseases().size());
	}

	@Test
	public void anErrorNoTaskHandlesIsShownAndCanBeSent() throws Exception {
		MainActivity login = connect();
		RecentMedicalSessionActivity recent = signIn(login);
		// The reports are cleared so that get(0) below is the report this test sends.
		server.getErrorReports().clear();

		// The task throws from operate, and nothing in the task handles the error, so it reaches
		// the app's general error dialog.
		Invoker.invoke(new Task<Void, Void>() {
			@Override
			public Void operate(Void... inputs) {
				throw new IllegalStateException("Lỗi thử nghiệm");
			}

			@Override
			public void updateUI(Void output) {
			}
		}, recent);
		UiWait.until(() -> dialogText().contains("Có lỗi xảy ra"));
		Screens.answer(null, "Gửi chi tiết lỗi");
		UiWait.until(() -> !server.getErrorReports().isEmpty());
		// The report sent to the server holds the exception's message and an os=Android entry.
		assertTrue(server.getErrorReports().get(0).contains("Lỗi thử nghiệm"));
		assertTrue(server.getErrorReports().get(0).contains("os=Android"));
	}

	/**
	 * Sets both mobile and Wi-Fi to the same state through the shadow, so neither can still report
	 * a connection. It then sends CONNECTIVITY_ACTION so the app's receivers read the new state.
	 */
	private static void network(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void losingTheNetworkOpensTheNoConnectionScreenUntilItIsBack() throws Exception {
		MainActivity login = connect();
		network(false);
		// Going offline makes the login screen start NoConnectionActivity.
		NoConnectionActivity offline = Screens.next(login, NoConnectionActivity.class);
		offline.findViewById(R.id.settingNetwork).performClick();
		// The network settings button opens the system's wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());

		network(true);
		// Once the network is back, the offline screen finishes itself.
		UiWait.until(() -> offline.isFinishing());
	}
}
