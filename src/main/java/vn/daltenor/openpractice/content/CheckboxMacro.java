/*
 * Wraps an Android CheckBox whose state is stored as the text "true" or "false", compared without
 * case. Before init, setChecked and the text content seed the box built by createView; after it,
 * setValue, setTextContent and setFontSpec act on the box directly. In read-only mode the box is
 * disabled and setValue shows a printing label instead of changing the tick.
 */
package vn.daltenor.openpractice.content;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

public class CheckboxMacro extends BaseMacro {
    /**
     * Read only by createView; later changes go through setValue.
     */
    private String checked = "false";

    private String textContent = "Checkbox";

    private String truePrintingValue = "true";
    private String falsePrintingValue = "false";

    protected View createView(View tableRow) {
        CheckBox button = new CheckBox(tableRow.getContext());
        button.setEnabled(!isReadOnly());

        button.setText(textContent);
        button.setChecked("true".equalsIgnoreCase(checked));
        return button;
    }

    public void setFontSpec(FontSpec fontSpec) {
        super.setFontSpec(fontSpec);
        getCheckBox().setTypeface(getTypeFace(fontSpec));
        getCheckBox().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSpec.getSize());
    }

    protected CheckBox getCheckBox() {
        return (CheckBox) control;
    }

    public String getValue() {
        return "" + this.getCheckBox().isChecked();
    }

    public void setValue(String value) {
        // A read-only box keeps its tick and shows truePrintingValue or falsePrintingValue as
        // text; any value but "true" in any case, null included, picks the false text.
        if (isReadOnly()) {
            CheckBox checkBox = getCheckBox();
            if ("true".equalsIgnoreCase(value)) {
                checkBox.setText(truePrintingValue);
            } else {
                checkBox.setText(falsePrintingValue);
            }
        } else {
            this.getCheckBox().setChecked("true".equalsIgnoreCase(value));
        }
    }

    public boolean selfHeightControl() {
        return true;
    }

    public boolean selfWidthControl() {
        return true;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
        this.getCheckBox().setText(textContent);
    }

    public String getTruePrintingValue() {
        return truePrintingValue;
    }

    public void setTruePrintingValue(String truePrintingValue) {
        this.truePrintingValue = truePrintingValue;
    }

    public String getFalsePrintingValue() {
        return falsePrintingValue;
    }

    public void setFalsePrintingValue(String falsePrintingValue) {
        this.falsePrintingValue = falsePrintingValue;
    }

    @Override
    public String getPrintingValue(String additionStyles, MacroInfo macroInfo) {
        // additionStyles carries the stored value here: "true" in any case picks the
        // truePrintingValue extra, otherwise falsePrintingValue; if that extra is absent, the
        // textContent extra plus ": Có" or ": Không" is used, so textContent "Fever" and value
        // "TRUE" give "Fever: Có".
        return "true".equalsIgnoreCase(additionStyles) ? macroInfo.getExtra("truePrintingValue", macroInfo.getExtra("textContent", "") + ": Có") : macroInfo.getExtra("falsePrintingValue",
                macroInfo.getExtra("textContent", "") + ": Không");
    }
}
