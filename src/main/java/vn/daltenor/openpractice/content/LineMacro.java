/*
 * Places a plain empty View that carries no value: setValue ignores its input and both value
 * getters return null.
 */
package vn.daltenor.openpractice.content;

import android.view.View;

public class LineMacro extends BaseMacro {

	protected View createView(View tableRow) {
		return new View(tableRow.getContext());
	}

	public void setValue(String value) {
	}

	public String getValue() {
		return null;
	}

	@Override
	public String getPrintingValue(String additionStyles, MacroInfo macroInfo) {
		return null;
	}
}
