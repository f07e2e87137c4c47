/*
 * Shows HTML text in a TextView built by createView; the width and font setters forward to that
 * view, so they all need init first.
 */
package vn.daltenor.openpractice.content;

import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class LabelMacro extends BaseMacro {

	TextView textView;

	protected View createView(View tableRow) {
		textView = new TextView(tableRow.getContext());
		return textView;
	}

	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		textView.setMaxWidth(maxWidth);
	}

	public void setMinWidth(int minWidth) {
		super.setMinWidth(minWidth);
		textView.setMinWidth(minWidth);
	}

	public void setFontSpec(FontSpec fontSpec) {
		super.setFontSpec(fontSpec);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSpec.getSize());
		textView.setTypeface(getTypeFace(fontSpec));
	}

	public void setValue(String value) {
		// Drops a trailing <br> tag with spaces or tabs around it before parsing, so "Note<br/> "
		// renders as "Note" with no empty last line; a null value throws.
		String tmpValue = value.replaceAll("[ \t]*<br[^>]*>[ \t]*$", "");
		textView.setText(Html.fromHtml(tmpValue));
	}

	@Override
	public String getPrintingValue(String additionStyles, MacroInfo macroInfo) {
		return textView.getText().toString();
	}

	public String getValue() {
		return textView.getText().toString();
	}

}
