/*
 * Shows a list of actions for one data item and hides or shows the soft keyboard. showActions uses
 * a modal list dialog when there is no anchor view or the platform is older than Honeycomb, and
 * otherwise a PopupMenu anchored to the view. In both, picking an entry calls that ActionItem's
 * run with the same data object. The keyboard helpers can set the window's soft-input mode before
 * asking InputMethodManager to hide or show the keyboard.
 */
package com.vn.daltenor.commons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.List;

public class UIUtil {
    /**
     * In the dialog path the context must be an Activity, since it is cast for setOwnerActivity;
     * the items array is built in list order, so the position given to onClick maps straight back
     * into actions.
     */
    public static <T> void showActions(final Context context, View anchorView, final T data, final List<ActionItem<T>> actions) {
        if (anchorView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            CharSequence[] items = new CharSequence[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                ActionItem<T> actionItem = actions.get(i);
                items[i] = actionItem.getName();
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int pos) {
                    actions.get(pos).run(data);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setOwnerActivity((Activity) context);
            dialog.show();
        } else {
            showPopupActions(context, anchorView, data, actions);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static <T> void showPopupActions(final Context context, View parent, final T data, final List<ActionItem<T>> actions) {
        PopupMenu popupMenu = new PopupMenu(context, parent);
        Menu menu = popupMenu.getMenu();
        for (final ActionItem<T> actionItem : actions) {
            MenuItem menuItem = menu.add(actionItem.getName());
            menuItem.setIcon(actionItem.getResourceId());
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    actionItem.run(data);
                    return true;
                }
            });
        }
        popupMenu.show();
    }

    public static void hideSoftKeyboard(View caller) {
        hideSoftKeyboard(null, caller);
    }

    /**
     * With a null window only the keyboard is hidden; otherwise the window switches to ADJUST_PAN
     * first. The token comes from caller, so caller must be attached to a window.
     */
    public static void hideSoftKeyboard(Window window, View caller) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(caller.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        showKeyboard(null, editText);
    }

    /**
     * With a non-null window the mode becomes ADJUST_RESIZE, so the layout shrinks around the
     * keyboard. The EditText's context is cast to Activity, so the field must belong to one.
     */
    public static void showKeyboard(Window window, EditText editText) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Focus is cleared and requested again so the field holds focus when the implicit show
        // request is made.
        editText.clearFocus();
        editText.requestFocus();
        ((InputMethodManager) ((Activity) editText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
