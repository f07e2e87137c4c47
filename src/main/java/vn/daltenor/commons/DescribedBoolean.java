/*
 * Holds a boolean together with a name, a note and an extra note, each of which can be replaced
 * after construction.
 */
package vn.daltenor.commons;

public class DescribedBoolean {
  private boolean value;
  
  private String name;
  private String note;
  private String extraNote;
  
  /**
   * Stores extraNote as an empty string rather than null.
   */
  public DescribedBoolean(String name, boolean value, String note) {
    this(name, value, note, "");
  }
  
  public DescribedBoolean(String name, boolean value, String note, String extraNote) {
    super();
    
    this.name = name;
    this.value = value;
    this.note = note;
    this.extraNote = extraNote;
  }
  
  public boolean isValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }
  
  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getExtraNote() {
    return extraNote;
  }

  public void setExtraNote(String extraNote) {
    this.extraNote = extraNote;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
}
