/*
 * Links focus to a collapsible part of the screen: gaining focus hides it and losing focus shows
 * it again. Without a collapsible set, the field behaves as a plain EditText.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.vn.daltenor.iinterface.ICollapseAble;

/**
 * A text field that hides its collapsible part of the screen while it is being edited, to leave
 * room for the keyboard, and shows it again when it loses focus.
 */
public class EditText extends android.widget.EditText {
    private ICollapseAble collapseAble;

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapseAble(ICollapseAble collapseAble) {
        this.collapseAble = collapseAble;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The platform handling runs first, so focus bookkeeping is complete before the
        // collapsible part changes.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // setCollapseAble may be called at any time; until then, focus changes affect nothing
        // else.
        if (collapseAble != null) {
            if (focused) {
                collapseAble.hide();
            } else {
                collapseAble.show();
            }
        }
    }
}
