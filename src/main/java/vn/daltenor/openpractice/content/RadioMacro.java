/*
 * Shows a macro as a horizontal row of radio buttons built from a "|"-separated option string.
 * Each entry may start with a "*" default mark, then holds "key::title" or a bare text used as
 * both. setOptions needs the group made by createView, numbers the buttons 1, 2, 3... in option
 * order and tags each button with its Option. parseColors and setValue find buttons by those
 * numbers, and getValue reads the checked button's tag back into a key. Colors may be given before
 * or after the options, since both setters apply them.
 */
package vn.daltenor.openpractice.content;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.openpractice.R;

public class RadioMacro extends BaseMacro {
    private RadioGroup group;
    private List<Option> options = new ArrayList<Option>();

    @Override
    public boolean selfWidthControl() {
        return false;
    }

    @Override
    public boolean selfHeightControl() {
        return true;
    }

    @Override
    protected View createView(View parent) {
        group = new RadioGroup(parent.getContext());
        group.setOrientation(LinearLayout.HORIZONTAL);
        // Read-only macros get a disabled group, and getValue then reports an empty value whatever
        // is shown.
        group.setEnabled(!isReadOnly());

        return group;
    }

    public String getOptions() {
        return "";
    }

    public void setOptions(String options) {
        // For "yes::Yes|*no::No" this makes two options, the second checked by default, with key
        // "no" and title "No".
        String[] raws = options.split("\\|");

        this.options = new ArrayList<Option>();
        for (String raw : raws) {
            this.options.add(new Option(raw.trim()));
        }

        int id = 0;

        FontSpec fontSpec = getFontSpec();
        for (Option option : this.options) {
            // Ids start at 1, so the option at list index i is the button with id i+1; parseColors
            // and setValue depend on this numbering.
            id++;
            RadioButton radioButton = new RadioButton(group.getContext());
            radioButton.setId(id);
            radioButton.setText(option.title);

            if (fontSpec != null) {
                // The font size is applied in raw pixels, not scaled units.
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSpec.getSize());
                radioButton.setTypeface(BaseMacro.getTypeFace(fontSpec));
            }

            radioButton.setTag(R.id.ralatedTag, option);

            // A checked button becomes the group's choice as it is added.
            if (option.defaultOption) {
                radioButton.setChecked(true);
            }

            group.addView(radioButton);
        }

        if (rawColors != null) {
            parseColors();
        }
    }

    private void parseColors() {
        String[] colors = rawColors.split("\\|");
        // Colors pair with options by position: with three options and "#ff0000|#00ff00", only the
        // first two change, and any extra colors are ignored.
        for (int i = 0; i < Math.min(colors.length, options.size()); i++) {
            options.get(i).color = Color.parseColor(colors[i].trim());
            // The button of the option, by its id, shows its text in that color.
            ((RadioButton) group.findViewById(i + 1)).setTextColor(options.get(i).color);
        }
    }

    /**
     * Kept so that setOptions can apply colors given before the buttons existed; while the option
     * list is still empty, parseColors changes nothing.
     */
    private String rawColors = null;

    public void setColors(String colors) {
        this.rawColors = colors;
        if (this.options != null) {
            parseColors();
        }
    }

    private static class Option {
        boolean defaultOption = false;
        String title;
        String key;
        /**
         * Black unless a color list sets it.
         */
        private int color = Color.parseColor("#000000");

        Option(String raw) {
            if (raw != null) {
                raw = raw.trim();
            }

            // For "*b::Bee" the star is cut off, leaving key "b" and title "Bee"; without "::",
            // key and title are the same text.
            if (raw.startsWith("*")) {
                raw = raw.substring(1).trim();
                defaultOption = true;
            }

            int index = raw.indexOf("::");
            if (index < 0) {
                this.title = raw;
                this.key = raw;
            } else {
                this.key = raw.substring(0, index).trim();
                this.title = raw.substring(index + 2).trim();
            }
        }

        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (!(obj instanceof Option)) return false;

            Option opt = (Option) obj;

            // Options match by key alone, so two entries with one key but different titles count
            // as equal.
            return this.key.equals(opt.key);
        }
    }

    @Override
    public String getPrintingValue(String printingValue, MacroInfo templateInfo) {
        if (printingValue != null) {
            printingValue = printingValue.trim();
        }
        String[] raws = templateInfo.getExtra("options", "").split("\\|");
        // The options configured for this macro's buttons stay as they are.
        for (String raw : raws) {
            Option option = new Option(raw);
            // A stored key is printed as its title; a value with no matching key, such as "x", is
            // returned trimmed but otherwise unchanged.
            if (option.key.equals(printingValue)) {
                printingValue = option.title;
                break;
            }
        }
        return printingValue;
    }

    @Override
    public String getValue() {
        if (isReadOnly()) {
            return "";
        }
        RadioGroup group = (RadioGroup) control;

        int selectedId = group.getCheckedRadioButtonId();
        RadioButton button = (RadioButton) group.findViewById(selectedId);
        // When nothing is checked, no button is found, and a missing button or tag gives the empty
        // string.
        Option option = button == null ? null : (Option) button.getTag(R.id.ralatedTag);

        return option == null ? "" : option.key;
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            value = value.trim();
        }
        // The button of the stored key is checked, so a saved choice shows again.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).key.equals(value)) {
                ((RadioButton) group.findViewById(i + 1)).setChecked(true);
            }
        }
    }
}
