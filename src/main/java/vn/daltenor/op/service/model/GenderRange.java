/*
 * Wraps one Gender, possibly null, with value equality and a display label.
 */
package vn.daltenor.op.service.model;

public class GenderRange {
	Gender gender;
	
	public GenderRange(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Two ranges are equal when their genders match, two null genders included; hashCode gives 0
	 * for null to stay consistent.
	 */
	public boolean equals(Object obj) {
		return (obj != null) && (obj instanceof GenderRange) && (this.gender == ((GenderRange)obj).getGender()); 
	}

	public int hashCode() {
		return gender == null ? 0 : gender.hashCode();
	}
	
	public Gender getGender() {
		return gender;
	}

	@Override
	public String toString() {
		// Null, Unspecified and Male each get their own fixed label, and any other value, Female,
		// gets the last one.
		return gender == null ? "T\u1ea5t c\u1ea3 gi\u1edbi t\u00ednh" : gender == Gender.Unspecified ? "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh" : gender == Gender.Male ? "Nam" : "N\u1eef";
	}
}
