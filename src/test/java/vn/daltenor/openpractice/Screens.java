/*
 * Acts on Robolectric screens as a user would and reads back what they show. Text reads walk view
 * trees depth first and take visible TextViews, showing an empty EditText as its bracketed hint.
 * Dialogs come from ShadowDialog and are ordered newest first, so top and answer act on the dialog
 * in front. List helpers locate a row by its texts and rebuild row views from the adapter, and
 * next builds the activity from the intent that the previous activity recorded. Waits go through
 * UiWait, so callers can poll for asynchronous loads.
 */
package vn.daltenor.openpractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.vn.daltenor.testing.UiWait;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import vn.daltenor.openpractice.broadcast.ServiceManager;

/**
 * Drives the app's screens in Robolectric as a user would and tells what they show.
 */
public class Screens {
	/**
	 * Android makes the app's discovery service when a screen binds it; Robolectric hands over the
	 * one made here.
	 */
	public static ServiceController<ServiceManager> discovery() {
		// Created once; every bindService for ServiceManager then receives this instance's binder.
		ServiceController<ServiceManager> service = Robolectric.buildService(ServiceManager.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceManager.class),
				service.get().onBind(null));
		return service;
	}

	/**
	 * The texts a user sees on the activity, and on its dialog when one is open.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		// Dialog texts are appended after the activity's texts, newest dialog first.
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
				// Inserting at index 0 reverses the shown order, so the newest dialog that is
				// still showing comes first.
				dialogs.add(0, dialog);
			}
		}
		return dialogs;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view hides its whole subtree, so nothing under it is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText yields its hint in brackets, for example a hint of Name gives
			// [Name]; any other TextView gives its text.
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "[" + text.getHint() + "]";
			// Blank and whitespace-only texts are dropped.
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
		// Waits until something was started, then consumes that intent so a later call sees the
		// one after it.
		UiWait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with both class names when a different activity was started.
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * The open prompt: types into its field when it has one, then presses the button that shows
	 * the label.
	 */
	public static void answer(String typed, String label) {
		// Searches dialogs newest first and, within each dialog, the positive, negative and then
		// neutral button for the first whose text equals the label.
		for (Dialog shown : showing()) {
			if (!(shown instanceof AlertDialog)) {
				continue;
			}
			AlertDialog dialog = (AlertDialog) shown;
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button button = dialog.getButton(which);
				if (button != null && label.equals(button.getText().toString())) {
					if (typed != null) {
						// Typed text goes into the dialog's first EditText.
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
		return find(view, EditText.class);
	}

	/**
	 * The first view of the type in the tree, depth first.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T find(View view, Class<T> type) {
		// The root counts too, so find called on an EditText for EditText returns that same view.
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The view of the newest dialog showing.
	 */
	public static View top() {
		// Throws when no dialog is showing.
		return showing().get(0).getWindow().getDecorView();
	}

	/**
	 * Taps the list row that shows a text holding the given one, or long-presses it and picks the action.
	 */
	public static void row(View root, String text, String action) throws Exception {
		View row = rowView(root, text);
		AbsListView list = find(root, AbsListView.class);
		// The position is computed again here, so it always refers to the row built just above.
		int pos = position(root, text);
		if (action == null) {
			list.performItemClick(row, pos, pos);
		} else {
			longPress(list, row, pos, action);
		}
		UiWait.untilIdle();
	}

	/**
	 * The view of the list row that shows a text holding the given one, once there is one.
	 */
	public static View rowView(View root, String text) throws Exception {
		// Rows match on a substring of their joined texts, and the first matching row wins.
		UiWait.until(() -> position(root, text) >= 0);
		AbsListView list = find(root, AbsListView.class);
		// Built from the adapter with no view to reuse, so the result is a new view on each call.
		return list.getAdapter().getView(position(root, text), null, list);
	}

	private static int position(View root, String text) {
		AbsListView list = find(root, AbsListView.class);
		// A root with no list gives -1 instead of failing.
		for (int pos = 0; list != null && pos < list.getAdapter().getCount(); pos++) {
			// Texts are joined with |, for example a row showing A and B joins to A|B, so a search
			// text matches within any one of them.
			if (String.join("|", texts(list.getAdapter().getView(pos, null, list))).contains(text)) {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Long-presses the row and picks the action from the menu that opens.
	 */
	public static void longPress(AbsListView list, View row, int pos, String action) {
		// Calls the long-click listener directly; it must open the popup menu that menu reads
		// next.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
		menu(action);
	}

	/**
	 * Picks the action from the menu that opened last.
	 */
	public static void menu(String action) {
		// Requires that a popup menu has opened; every item whose title equals the action is
		// invoked.
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (action.equals(menu.getItem(i).getTitle().toString())) {
				((MenuItemImpl) menu.getItem(i)).invoke();
			}
		}
	}

	/**
	 * Types into the first suggesting field under root and taps the suggestion that shows the name.
	 */
	public static void pick(View root, String typed, String name) throws Exception {
		AutoCompleteTextView field = find(root, AutoCompleteTextView.class);
		// Focus comes first, as for a user typing, before the text drives the suggestions.
		field.requestFocus();
		field.setText(typed);
		UiWait.until(() -> suggestion(field, name) >= 0);
		// Only the suggestion's position is passed; the listener gets no view or id.
		field.getOnItemClickListener().onItemClick(null, null, suggestion(field, name), 0);
		UiWait.untilIdle();
	}

	private static int suggestion(AutoCompleteTextView field, String name) {
		for (int pos = 0; pos < field.getAdapter().getCount(); pos++) {
			List<String> texts = new ArrayList<String>();
			// Suggestions match only when one of their texts equals the name exactly, unlike rows,
			// which match by substring.
			collect(field.getAdapter().getView(pos, null, (ViewGroup) field.getRootView()), texts);
			if (texts.contains(name)) {
				return pos;
			}
		}
		return -1;
	}
}
