/*
 * Turns a TextMacro control into a multi-line field with a minimum line count.
 */
package vn.daltenor.openpractice.content;

import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

public class LargeTextMacro extends TextMacro {

	int minLines;

	/**
	 * Acts on the control already built, so call it after init; a control of neither kind keeps
	 * its lines, though minLines is still stored.
	 */
	public void setMinLines(int lines) {
		this.minLines = lines;

		View view = this.getControl();
		if (this.control instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setSingleLine(false);
			textView.setMinLines(lines);
		} else if (this.control instanceof DynamicAutoCompleteEditTextView) {
			MultiAutoCompleteTextView textView = this.getAutoCompleteTextView();
			textView.setSingleLine(false);
			textView.setMinLines(lines);
		}
	}
}
