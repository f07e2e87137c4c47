/*
 * Pairs display text with a CollectionHx category; toString returns that text.
 */
package vn.daltenor.openpractice.model;

public class KindCollectionMedicalHistory {
  private String content;
  private CollectionHx index;
  public KindCollectionMedicalHistory(String content, CollectionHx index) {
    setContent(content);
    setIndex(index);
  }
  
  
  public String toString() {
    return getContent();
  }
  
  /**
   * Equality depends only on the category, so entries with different text but the same index are
   * equal. An entry with a null index never equals anything, not even itself.
   */
  public boolean equals(Object object) {
    if (object instanceof KindCollectionMedicalHistory) {
      return index != null && index.equals(((KindCollectionMedicalHistory)object).getIndex());
    }
    return false;
  }

  /**
   * Hashes the same single field that equals compares, which keeps the two consistent.
   */
  public int hashCode() {
    return index == null ? 0 : index.hashCode();
  }


  public String getContent() {
    return content;
  }


  public void setContent(String content) {
    this.content = content;
  }


  public CollectionHx getIndex() {
    return index;
  }


  public void setIndex(CollectionHx index) {
    this.index = index;
  }
}
