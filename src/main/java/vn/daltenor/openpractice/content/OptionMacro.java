/*
 * Shows a drop-down of options parsed from text lines, each either "key::title" or a plain value,
 * and stores the selected key as its value. createView builds a Spinner whose rows use the macro's
 * font and show option titles; setOptions fills it, setValue selects a key and getValue reads it
 * back. getPrintingValue maps a stored key back to its title from the options extra, without
 * touching the control.
 */
package vn.daltenor.openpractice.content;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.vn.daltenor.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.commons.ValidationUtil;

public class OptionMacro extends BaseMacro {

	private Spinner spinner;

	private List<Option> options = new ArrayList<Option>();

	@Override
	protected View createView(View tableRow) {
		spinner = new Spinner(tableRow.getContext()) {
			// The font is read from getFontSpec each time a row is built, so setFontSpec needs no
			// direct work on the spinner; with no font the row keeps its default look.
			protected void setupView(int index, Object data, View view) {
				super.setupView(index, data, view);

				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				if (text1 != null) {
					FontSpec spec = OptionMacro.this.getFontSpec();
					if (spec != null) {
						text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, spec.getSize());
						text1.setTypeface(getTypeFace(spec));
					}
				}
			}

			@Override
			protected String valueOf(int index, Object data) {
				return ((Option)data).title;
			}

		};
		spinner.setEnabled(!isReadOnly());
		return spinner;
	}

	public void setFontSpec(FontSpec fontSpec) {
		super.setFontSpec(fontSpec);
	}

	public void setMinWidth(int minWidth) {
		super.setMinWidth(minWidth);
		if (spinner != null)
			spinner.setMinimumWidth(minWidth);
	}

	/**
	 * Splits on runs of CR/LF, so blank lines between entries are dropped. "a::Alpha\nb" gives
	 * keys a and b with titles Alpha and b. Needs spinner, so call after createView.
	 */
	public void setOptions(String optValue) {
		String[] rawOptions = optValue.split("[\r\n]+");
		this.options = new ArrayList<Option>();
		for (String raw: rawOptions) {
			this.options.add(new Option(raw));
		}
		System.out.println("Seting options: " + this.options);
		spinner.setItems(this.options);
	}

	protected Spinner getTextControl() {
		return (Spinner) control;
	}

	public String getValue() {
		Option selOption = (Option) spinner.getSelectedItem();
		// No selection gives an empty string, not null.
		return selOption == null ? "" : selOption.key;
	}

	public void setValue(String value) {
		if (value == null) {
			value = "";
		}
		if (ValidationUtil.containsText(value)) {
			// A key not among the options is added to a copy of the list, so it can be shown and
			// selected while this.options stays as parsed; "x" gives a new option with key and
			// title x.
			List<Option> options = new ArrayList<Option>(this.options);
			Option option = new Option(value);

			if (!options.contains(option)) {
				options.add(option);
			}

			spinner.setItems(options);
			spinner.setSelectedItem(option);
		}
	}

	public boolean selfHeightControl() {
		return true;
	}

	@Override
	public String getPrintingValue(String value, MacroInfo macroInfo) {
		String[] rawOptions = macroInfo.getExtra("options", "").split("[\r\n]+");
		// The options configured for this macro's control stay as they are.
		for (String raw: rawOptions) {
			Option option = new Option(raw);
			// Keys compare exactly and an unmatched value is returned unchanged; value "b" with
			// options "a::Alpha\nb::Beta" prints "Beta".
			if (option.key.equals(value)) {
				value = option.title;
				break;
			}
		}
		return value;
	}

	private static class Option {
		String key;
		String title;


		// A raw option is either "key::title" or a plain value used as both
		Option(String raw) {
			int pos = raw.indexOf("::");
			if (pos < 0) {
				this.title = raw;
				this.key = raw;
			} else {
				this.key = raw.substring(0, pos);
				this.title = raw.substring(pos + 2);
			}
		}

		/**
		 * Equality is by key alone, so "a" equals "a::Alpha".
		 */
		public boolean equals(Object anObject) {
			if ((anObject == null) || !(anObject instanceof Option)) {
				return false;
			}
			Option otherOpt = (Option)anObject;
			return key.equals(otherOpt.key);
		}
	}

}
