/*
 * Turns a text macro into an editable field. createView splits the newline-separated
 * autoCompleteValues into trimmed, non-blank entries and builds a single-choice autocomplete view
 * when any entry remains, or a plain EditText when none does. The isAutoCompletMode flag set there
 * decides how setValue and getValue cast control, so those calls rely on createView having run
 * first. Suggestion text arrives through setAutoCompleteValues or the "autoCompleteValues" extra,
 * and it only takes effect if it is set before the view is built.
 */
package vn.daltenor.openpractice.content;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.util.OPClientUtil;

public class TextMacro extends BaseMacro {
  /**
   * Trimmed suggestion lines. createView rebuilds this only when autoCompleteValues is non-null;
   * otherwise it keeps its earlier value, which starts as null.
   */
  private List<String> values = null;
  /**
   * True once createView has chosen the autocomplete widget; setValue and getValue cast control
   * according to this flag.
   */
  private boolean isAutoCompletMode = false;
  private String autoCompleteValues;
  private String autoCompleteCategory;
  
  @Override
  public boolean selfHeightControl() {
    return true;
  }
  
  @Override
  public void setFontSpec(FontSpec fontSpec) {
    super.setFontSpec(fontSpec);
    
    // An EditText is a TextView, so the plain-field case lands here; the size is applied in raw
    // pixels.
    if (control instanceof TextView) {
      TextView textView = (TextView)control;
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSpec.getSize());
      textView.setTypeface(getTypeFace(fontSpec));
    } else if (control instanceof DynamicAutoCompleteEditTextView<?>) {
      MultiAutoCompleteTextView textView = getAutoCompleteTextView();
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSpec.getSize());
      textView.setTypeface(getTypeFace(fontSpec));
    }
  }
  
  @SuppressWarnings("unchecked")
  protected MultiAutoCompleteTextView getAutoCompleteTextView() {
    return ((DynamicAutoCompleteEditTextView<String>) control).getAutoCompleteTextView();
  }
  
  @Override
  public void setMinWidth(int minWidth) {
    if (control instanceof TextView) {
      // A minimum width of zero means no fixed width: the control instead stretches to the
      // parent's width with a content-sized height.
      if (minWidth == 0) {
        control.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));        
      } else {
        ((TextView)control).setMinWidth(minWidth);  
      }
    } else if (control instanceof DynamicAutoCompleteEditTextView<?>) {
      final MultiAutoCompleteTextView textView = getAutoCompleteTextView();
      if (minWidth == 0) {
        control.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));        
      } else {
        textView.setMinWidth(minWidth);  
      }
    }
  }

  public String getAutoCompleteCategory() {
    return autoCompleteCategory;
  }

  public void setAutoCompleteCategory(String autoCompleteCategory) {
    this.autoCompleteCategory = autoCompleteCategory;
  }

  public String getAutoCompleteValues() {
    return autoCompleteValues;
  }

  public void setAutoCompleteValues(String autoCompleteValues) {
    // Ignored while the macro is read-only, so a read-only macro keeps whatever values setExtra
    // supplied.
    if (!isReadOnly()) {
      this.autoCompleteValues = autoCompleteValues;
    }
  }
  
  @Override
  protected View createView(View parentView) {
    if(autoCompleteValues != null){
      // Example: "a\n  \n b " splits into three lines, and only "a" and "b" survive trimming and
      // the containsText check.
      String [] listValues = autoCompleteValues.split("\n");
      this.values = new ArrayList<String>();
      for(String element : listValues){
        if(ValidationUtil.containsText(element.trim())){
          this.values.add(element.trim());
        }
      }
    }
    
    View view = null;
    // An empty or all-blank list falls through to the plain EditText.
    if(this.values != null && this.values.size() > 0){
      DynamicAutoCompleteEditTextView<String> autoComplete = new DynamicAutoCompleteEditTextView<String>(parentView.getContext()) {
        @Override
        protected void setupView(int position, String data, View convertView) {
          super.setupView(position, data, convertView);
          TextView textName = (TextView) convertView.findViewById(android.R.id.text1);  
          textName.setText(data);
        }
      };
      view = autoComplete;
      autoComplete.getAutoCompleteTextView().setTextColor(Color.BLACK);
      autoComplete.setSupportMultiAutoComplete(false);
      autoComplete.setContentProvider(new AbstractRankedMatchingContentProvider<String>() {
  
        @Override
        public String summarize(String object) {
          return object;
        }
  
        @Override
        public List<String> getAvailableItems(String key) {
          return values;
        }
  
        @Override
        protected int getRankedMatching(String key,String value) {
          return OPClientUtil.getRank(key, value);
        }
      });
      isAutoCompletMode = true;
    }
    else{
      view = new EditText(parentView.getContext());
      isAutoCompletMode = false;
    }

    return view;
  }
  
  @Override
  public void setExtra(Map<String, String> map) {
    super.setExtra(map);
    System.out.println("Set extra " + map);
    if (map != null) {
      // Overwrites autoCompleteValues even when the map lacks the key, which leaves it null, and
      // skips the read-only check that setAutoCompleteValues applies.
      this.autoCompleteValues = map.get("autoCompleteValues");
      System.out.println("Auto values: " + this.autoCompleteValues);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setValue(String value) {
    // Removes one trailing <br> tag together with surrounding spaces or tabs, so "abc <br/>"
    // becomes "abc"; a null value becomes the empty string.
    String rightValue = value == null ? "" : value.replaceAll("[ \t]*<br[^>]*>[ \t]*$", "");
    int length = rightValue == null ? 0 : rightValue.length();
    
    // In both branches the caret is placed after the last character.
    if (isAutoCompletMode) {
      ((DynamicAutoCompleteEditTextView<String>)control).setText(rightValue);
      ((DynamicAutoCompleteEditTextView<String>)control).getAutoCompleteTextView().setSelection(length);
      
    } else {
      ((EditText)control).setText(rightValue);
      ((EditText)control).setSelection(length);
    }
    
  }
  @SuppressWarnings("unchecked")
  @Override
  public String getValue() {
    // Reads from whichever widget createView built.
    if (isAutoCompletMode) {
      return ((DynamicAutoCompleteEditTextView<String>)control).getText();      
    } else {
      return ((EditText)control).getText().toString();
    }
  }
  
  @Override
  public String getPrintingValue(String templateContent, MacroInfo macroInfo) {
    return getValue();
  }
}
