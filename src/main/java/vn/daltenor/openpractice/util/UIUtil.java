/*
 * Shows short toast messages and builds app-titled dialogs that either ask a question or ask for a
 * line of text. The two shorter prompt overloads both call the full one with input off, so the
 * full overload is the only place a dialog is built. A static field holds the dialog shown last,
 * so each new prompt dismisses the previous one before building its own, and the button handlers
 * clear that field. The context passed in must be an Activity, because it is cast for the dialog's
 * owner and for the finishing check.
 */
package vn.daltenor.openpractice.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import vn.daltenor.openpractice.R;

public class UIUtil {
	public static void showText(String msg, final Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();		
	}

	public static void prompt(final Context context, String ask,
			String cancel, String yes, Runnable cancelRunnable,
			Runnable yesRunnable) {
		prompt(context, false, null, ask, cancel, yes, cancelRunnable, yesRunnable);
	}

	public static void prompt(final Context context, String ask,
 String ok, Runnable yesRunnable) {
		// Passing null as the cancel text means no negative button is added, so the dialog has
		// only the positive button that runs yesRunnable.
		prompt(context, ask, null, ok, null, yesRunnable);
	}

	/**
	 * Shared by every prompt call. Only the button handlers reset it, so a dialog closed with back
	 * or an outside tap stays referenced until the next prompt dismisses it.
	 */
	private static AlertDialog lastDialog;

	public static void prompt(final Context context, final boolean input, final IInputListener listener, String ask,
			String cancel, String yes, final Runnable cancelRunnable,
			final Runnable yesRunnable) {
		if (lastDialog != null) {
			lastDialog.dismiss();
			lastDialog = null;
		}

		// A context that is not an Activity makes this cast throw ClassCastException before any
		// dialog is built.
		final Activity activity = (Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		EditText tmpEditText = null;
		if (!input) {
			builder.setMessage(ask);
		} else {
			LinearLayout customDialogView = new LinearLayout(activity);
			customDialogView.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(activity);
			tv.setText(ask);
			LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvlayoutParams.setMargins(10, 10, 10, 0);
			customDialogView.addView(tv, tvlayoutParams);

			EditText editText = new EditText(activity);

			 // Without a listener the field starts empty and has no hint. With one, the cursor
			 // goes after the default text, so typing appends to it.
			 if (listener != null) {
				 editText.setHint(listener.getHint());
				 editText.setText(listener.defaultText());
				 editText.setSelection(editText.getText().length());
			 }

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 10;
			customDialogView.addView(editText, layoutParams);
			tmpEditText = editText;
			builder.setView(customDialogView);
		}
		// This is a final copy so the positive-button listener can capture it. It is null when
		// input is false.
		final EditText editText = tmpEditText;

		builder.setCancelable(true);
		builder.setTitle(context.getResources().getString(R.string.app_name));

		if (cancel != null) {
			builder.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lastDialog = null;
							if (cancelRunnable != null) {
								cancelRunnable.run();
							}
						}
					});
		}

		if (yes != null) {
			builder.setPositiveButton(yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lastDialog = null;
							// In input mode with a listener, the typed text goes to onInput and
							// yesRunnable does not run. Without a listener, yesRunnable runs
							// instead.
							if (input && listener != null && editText != null) {
								listener.onInput(editText.getText().toString());
							} else if (yesRunnable != null) {
								yesRunnable.run();
							}
						}
					});
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.setOwnerActivity(activity);
		// When the activity is finishing, nothing is shown and lastDialog stays null, because the
		// start of the method already cleared it.
		if (!activity.isFinishing()) {
			alertDialog.show();
			lastDialog = alertDialog;
		}
	}
}
