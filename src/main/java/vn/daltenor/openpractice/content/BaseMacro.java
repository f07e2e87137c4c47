/*
 * Defines the shared base for controls placed from a template. init builds the Android view
 * through the subclass's createView and stores it in control, which the accessors, realWidth and
 * realHeight then read. Width limits, font, the read-only flag and a string map of extras are held
 * here for subclasses to apply. Since control stays null until init runs, realWidth, realHeight
 * and any subclass setter that touches the view need init first.
 */
package vn.daltenor.openpractice.content;

import android.graphics.Typeface;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMacro {

    private int minWidth;
    private int maxWidth;

    private FontSpec fontSpec;

    protected View control = null;

    /**
     * Subclasses read this inside createView, so it must be set before init to affect the built
     * view.
     */
    private boolean readOnly = false;

    private Map<String, String> extraMaps = new HashMap<String, String>();

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setFontSpec(FontSpec fontSpec) {
        this.fontSpec = fontSpec;
    }


    public FontSpec getFontSpec() {
        return fontSpec;
    }

    public void init(View container) {

        this.control = createView(container);

    }

    public Map<String, String> getExtraMaps() {
        return extraMaps;
    }

    public void setExtra(Map<String, String> extra) {
        this.extraMaps = extra;
    }

    public View getControl() {
        return control;
    }


    public boolean selfHeightControl() {
        return false;
    }

    public boolean selfWidthControl() {
        return false;
    }

    /**
     * Builds a style bit mask from the font flags, so bold and italic give BOLD|ITALIC and neither
     * gives 0, the plain style; fontSpec must not be null.
     */
    public static Typeface getTypeFace(FontSpec fontSpec) {
        int typeFace = 0;
        if (fontSpec.isBold()) {
            typeFace |= Typeface.BOLD;
        }
        if (fontSpec.isItalic()) {
            typeFace |= Typeface.ITALIC;
        }

        return Typeface.defaultFromStyle(typeFace);
    }


    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Measured size of the laid-out view; Android reports 0 before layout has run.
     */
    public int realWidth() {
        return control.getWidth();
    }

    public int realHeight() {
        return control.getHeight();
    }


    protected abstract View createView(View tableRow);

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract String getPrintingValue(String additionStyles, MacroInfo macroInfo);

}
