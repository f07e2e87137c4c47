/*
 * Starts one practice server for the class and talks to it through the client's ServiceFactory,
 * SecurityManager, StorageManager and event channel. Sign-in state lives in the static
 * SecurityManager, so every test signs in itself and each is signed out afterwards. Remote calls
 * go through off, which runs them on another thread and returns their result or rethrows their
 * failure wrapped. Server-side state such as the session map and stored sessions is read or
 * changed directly where a test needs a condition the client cannot make.
 */
package vn.daltenor.op.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.ProgressEvent;
import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.commons.IHandler;
import vn.daltenor.commons.data.event.ClientEventChannel;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.Prescription;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.ISecurityService;
import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.InvalidSessionException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.storage.StorageManager;

/**
 * The stand-in server reached through the app's own remoting, storage and event channel. Calls run
 * off the main thread, as the app makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeServerTest {
	/**
	 * Shared by all tests: started once before them and stopped once after.
	 */
	private static PracticeServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PracticeServer(new File("stubs/data"), 0, 0, 0);
		server.start();
		// Built from the port the running server reports, then used for the transport endpoint and
		// for file links.
		base = "http://127.0.0.1:" + server.getPort() + "/op/";
		ServiceFactory.init(base + "transport");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Signs out after every test so a session never carries over into the next.
	 */
	@After
	public void signOut() throws Exception {
		off(() -> {
			SecurityManager.signOut(true);
			return null;
		});
	}

	/**
	 * Runs the call on a new single-thread executor and blocks for its result; a failure in the
	 * call arrives as an ExecutionException.
	 */
	private static <T> T off(Callable<T> call) throws Exception {
		return Executors.newSingleThreadExecutor().submit(call).get();
	}

	/**
	 * Compares the exact class of the failure's cause, so a subclass does not pass; the
	 * AssertionError from fail is not an ExecutionException and escapes the catch.
	 */
	private static void expect(Class<? extends Exception> type, Callable<?> call) throws Exception {
		try {
			off(call);
			fail("No " + type.getSimpleName());
		} catch (java.util.concurrent.ExecutionException e) {
			assertEquals(type, e.getCause().getClass());
		}
	}

	@Test
	public void pingTellsTheServerAndItsEventPort() throws Exception {
		ServerInfo info = off(() -> ServiceFactory.get(ISecurityService.class).ping());
		assertEquals("Phòng khám Đa khoa Bình An", info.getServerString());
		// The event port sent in the ping reply is the one the server listens on for the channel.
		assertEquals(server.getEventPort(), info.getEventPort());
	}

	@Test
	public void signInChecksTheUserAndThePassword() throws Exception {
		assertEquals("Nguyễn Văn Nam", off(() -> SecurityManager.signIn("bsnam", "123456")).getFullName());
		// The session is kept by SecurityManager and can be read on the test thread after off
		// returns.
		assertNotNull(SecurityManager.getSession().getSessionId());
		// A known user with a wrong password and an unknown user fail with different exceptions.
		expect(AuthenticationException.class, () -> SecurityManager.signIn("bsnam", "sai"));
		expect(UserNotFoundException.class, () -> SecurityManager.signIn("khongco", "123456"));
	}

	@Test
	public void aCallWithAnEndedTokenIsRefused() throws Exception {
		off(() -> SecurityManager.signIn("bslan", "123456"));
		String token = SecurityManager.getSession().getSessionId();
		// Dropping the token on the server ends the session while the client still holds it.
		server.getSessions().remove(token);
		expect(InvalidSessionException.class, () -> ServiceFactory.get(IPatientService.class).getPatientById(1));
	}

	@Test
	public void searchFiltersAndPages() throws Exception {
		off(() -> SecurityManager.signIn("bsnam", "123456"));
		IPatientService patients = ServiceFactory.get(IPatientService.class);

		PaginatedResult<MedicalSession> all = off(() -> patients.searchMedicalSessionsWithDOB(null, null, null, null, null,
				null, null, -1, 0, 3));
		// The last two arguments act as start and count: from 0 with 3 returns three of the 8
		// sessions.
		assertEquals(8, all.getTotalItems());
		assertEquals(3, all.getResults().size());
		// Results come newest first.
		assertTrue(all.getResults().get(0).getStartTime().after(all.getResults().get(2).getStartTime()));

		PaginatedResult<MedicalSession> second = off(() -> patients.searchMedicalSessionsWithDOB(null, null, null, null,
				null, null, null, -1, 6, 3));
		// From 6 with 3, only sessions 7 and 8 of 8 remain.
		assertEquals(2, second.getResults().size());

		PaginatedResult<MedicalSession> found = off(() -> patients.searchMedicalSessionsWithDOB("hung", "tran hung dao",
				Gender.Male, null, new Date(), null, null, 1, 0, 30));
		// Filtering by name, address, gender and date leaves two sessions, both of the same
		// patient.
		assertEquals(2, found.getTotalItems());
		for (MedicalSession session : found.getResults()) {
			assertEquals("Trần Văn Hùng", session.getPatient().getFullName());
		}
	}

	@Test
	public void callsMadeTogetherAllGetTheirReplies() throws Exception {
		off(() -> SecurityManager.signIn("bsnam", "123456"));
		// Six calls in flight at once over one signed-in session.
		java.util.concurrent.ExecutorService pool = Executors.newFixedThreadPool(6);
		List<java.util.concurrent.Future<MedicalSession>> calls = new ArrayList<java.util.concurrent.Future<MedicalSession>>();
		for (int i = 1; i <= 6; i++) {
			final int id = i;
			calls.add(pool.submit(() -> ServiceFactory.get(IPatientService.class).getMedicalSessionById(id)));
		}
		for (int i = 1; i <= 6; i++) {
			// Each reply is checked against the id its own call asked for, so replies cannot be
			// swapped between callers.
			assertEquals(i, calls.get(i - 1).get().getId());
		}
		pool.shutdown();
	}

	@Test
	public void anUpdateIsReadBack() throws Exception {
		off(() -> SecurityManager.signIn("bsnam", "123456"));
		off(() -> {
			// By argument position, the third value is read back as the chief complaint, the fifth
			// as the other diagnosis and the sixth as the disease code.
			ServiceFactory.get(IMedicalService.class).updateMedicalSessionInfo(2, "Bảo hiểm", "Ho khan", "Viêm phế quản",
					"Theo dõi hen", "J45", null);
			return null;
		});
		MedicalSession session = off(() -> ServiceFactory.get(IPatientService.class).getMedicalSessionById(2));
		assertEquals("Ho khan", session.getChiefComplaint());
		assertEquals("J45", session.getDiseaseCode());
		assertEquals("Theo dõi hen", session.getOtherDiagnosis());
	}

	@Test
	public void anUploadIsServedBack() throws Exception {
		File photo = File.createTempFile("anh", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		final List<String> ids = new ArrayList<String>();
		// Sends the file in the calling thread's run; the monitor turns its outcome into one entry
		// in ids.
		StorageManager.ProgressiveSender sender = new StorageManager.ProgressiveSender(photo, null);
		sender.addProgressMonitor(new IProgressMonitor() {
			public void onStarted(ProgressEvent e) {
			}

			public void onProgress(ProgressEvent e) {
			}

			public void onCanceled(ProgressEvent e) {
			}

			public void onPaused(ProgressEvent e) {
			}

			public void onFinished(ProgressEvent e) {
				ids.add((String) e.getValue());
			}

			// A failure is recorded too, so the size check below sees any single outcome, and only
			// a finished one yields a usable id.
			public void onError(String description, Exception ex) {
				ids.add("error " + description);
			}
		});
		off(() -> {
			sender.run();
			return null;
		});

		assertEquals(1, ids.size());
		// The id from the finished event is turned into a download link under the server's files
		// path.
		String url = StorageManager.getHandler().getResourceURI(ids.get(0));
		assertTrue(url.startsWith(base + "files/"));
		try (InputStream in = new URL(url).openStream()) {
			// The bytes served back match what was written.
			assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, IOUtils.toByteArray(in));
		}
	}

	@Test
	public void aChangeMadeByAnotherSessionIsPushedToTheChannel() throws Exception {
		off(() -> SecurityManager.signIn("bslan", "123456"));
		// The channel reports this session as its own, so only changes made by another session
		// should come through it.
		final String mine = SecurityManager.getSession().getSessionId();
		final List<MedicalSession> received = new CopyOnWriteArrayList<MedicalSession>();
		ClientEventChannel channel = new ClientEventChannel("127.0.0.1", server.getEventPort()) {
			public IPatientService getPatientService() {
				return ServiceFactory.get(IPatientService.class);
			}

			public String getCurrentSessionId() {
				return mine;
			}

			// Runs inline, so handlers are called on the channel's thread; hence the thread-safe
			// received list.
			public void runOnUiThread(Runnable runnable) {
				runnable.run();
			}
		};
		// A listener on session 5 receives the pushed change.
		MedicalSession session = off(() -> ServiceFactory.get(IPatientService.class).getMedicalSessionById(5));
		DataEventManager.registerModificationListener(session, new IHandler<MedicalSession>() {
			public void handle(MedicalSession item) {
				received.add(item);
			}

			public void onObjectNotFound(String name, int id) {
			}
		});
		new Thread(channel).start();
		// Gives the channel time to start before the change is made.
		Thread.sleep(500);

		off(() -> {
			// Signing in again makes a different session, which makes the change the channel must
			// push.
			SecurityManager.signIn("bsnam", "123456");
			ServiceFactory.get(IMedicalService.class).updateTreatmentPlan(5, "Ăn nhạt", new Prescription());
			return null;
		});
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s and then continues either way, so a missing push fails at the
		// assertion.
		while (received.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Called before the assertion, so the channel is told to end even when nothing arrived and
		// the assertion fails.
		channel.markInvalid();
		assertEquals("Ăn nhạt", received.get(0).getPlan());
	}
}
