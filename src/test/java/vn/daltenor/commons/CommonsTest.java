/*
 * Checks shared helpers outside the UI: percent and date-of-birth formatting read back what they
 * write, rich-text cleanup for printing, and how the static DataEventManager delivers a
 * modification to its registered handlers. The event test registers two handlers on one patient
 * and leaves none registered, since the manager's state outlives the test.
 */
package vn.daltenor.commons;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.model.Patient;

public class CommonsTest {

	@Test
	public void formatsAndDatesReadWhatTheyWrite() throws Exception {
		// One decimal with a comma separator; the two-argument form with true rounds to a whole
		// percent, 15.5 giving 16.
		assertEquals("15,5%", FormatUtil.formatPercent(0.155));
		assertEquals("16%", FormatUtil.formatPercent(0.155, true));
		assertEquals(0.155f, FormatUtil.parsePercent(FormatUtil.formatPercent(0.155, false)), 0.0001f);

		// Dashes and slashes both parse, and a one-digit month comes back padded, as 03.
		assertEquals("15/03/1980", FormatUtil.formatDOB(FormatUtil.buildDateOfBirth("15-3-1980", false, false)));
		assertEquals("15/03/1980", FormatUtil.formatDOB(FormatUtil.buildDateOfBirth("15/3/1980", false, false)));
	}

	/**
	 * The timeout fails the test if cleanup does not return within 5 s.
	 */
	@Test(timeout = 5000)
	public void richTextStartingWithAnUnclosedBreakIsKept() {
		// Surrounding spaces go but a lone unclosed break stays as text, while complete breaks at
		// either end are dropped.
		assertEquals("<br", TextUtil.cleanUpRichTextForPrinting(" <br "));
		assertEquals("Tim đều", TextUtil.cleanUpRichTextForPrinting("<br/><br>Tim đều<br>"));
	}

	@Test
	public void aHandlerThatUnregistersItselfLeavesTheOthersTheEvent() {
		Patient patient = new Patient();
		patient.setId(7);
		final List<String> handled = new ArrayList<String>();
		IHandler<Patient> once = new IHandler<Patient>() {
			public void handle(Patient item) {
				handled.add("once");
				DataEventManager.unregisterModificationListener(this);
			}

			public void onObjectNotFound(String name, int id) {
			}
		};
		IHandler<Patient> screen = new IHandler<Patient>() {
			public void handle(Patient item) {
				handled.add("screen");
			}

			public void onObjectNotFound(String name, int id) {
			}
		};
		DataEventManager.registerModificationListener(patient, once);
		DataEventManager.registerModificationListener(patient, screen);

		DataEventManager.fireModificationEvent(patient, null);
		DataEventManager.fireModificationEvent(patient, null);
		// Unregistered here so the static manager carries no handler into other tests.
		DataEventManager.unregisterModificationListener(screen);
		assertEquals("[once, screen, screen]", handled.toString());
	}
}
