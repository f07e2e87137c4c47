/*
 * Wraps a MaritalStatus so it can be shown and compared as a selectable option.
 */
package vn.daltenor.openpractice.model;

import vn.daltenor.op.service.model.MaritalStatus;

public class MaritalStatusRange {
  MaritalStatus maritalStatus;
  public MaritalStatusRange(MaritalStatus maritalStatus) {
    this.maritalStatus = maritalStatus;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof MaritalStatusRange) {
      MaritalStatusRange range = (MaritalStatusRange) object;
      // Compares the enum constants by identity, so two wrappers that both hold null are equal.
      return range.getMaritalStatus() == this.maritalStatus;
    }
    return false; 
  }

  @Override
  public String toString() {
    // Null shows as an empty string, Unspecified and Single each get their own label, and every
    // other status shares the third label.
    return (maritalStatus == null ? "" : (maritalStatus == MaritalStatus.Unspecified ? "Không xác định" : 
    	(maritalStatus == MaritalStatus.Single ? "Độc thân" : "Đã kết hôn"
      )));
  }

  public MaritalStatus getMaritalStatus() {
    return maritalStatus;
  }
}
