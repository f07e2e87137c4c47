package vn.daltenor.openpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vn.daltenor.testing.UiWait;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens in Robolectric as a user would and tells what they show.
 */
public class Screens {
	/**
	 * The texts a user sees on the activity, and on its dialog when one is open.
	 */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		texts.addAll(dialog());
		return texts;
	}

	/**
	 * The texts of the dialogs showing, the newest first.
	 */
	public static List<String> dialog() {
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : showing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static List<Dialog> showing() {
		List<Dialog> dialogs = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialogs.add(0, dialog);
			}
		}
		return dialogs;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "[" + text.getHint() + "]";
			if (shown.trim().length() > 0) {
				texts.add(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static void print(String step, Activity activity) {
		System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		for (String text : texts(activity)) {
			System.out.println("   " + text);
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Starts the activity that the given one started last, as Android would.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		UiWait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * The open prompt: types into its field when it has one, then presses the button that shows
	 * the label.
	 */
	public static void answer(String typed, String label) {
		for (Dialog shown : showing()) {
			if (!(shown instanceof AlertDialog)) {
				continue;
			}
			AlertDialog dialog = (AlertDialog) shown;
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = dialog.getButton(which);
				if (button != null && label.equals(button.getText().toString())) {
					if (typed != null) {
						findEditText(dialog.getWindow().getDecorView()).setText(typed);
					}
					button.performClick();
					UiWait.untilIdle();
					return;
				}
			}
		}
		throw new AssertionError("No button " + label);
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
