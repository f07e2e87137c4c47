/*
 * Holds a patient's identity, personal, contact and administrative fields plus a list of
 * allergies, and derives two display strings with the private join helper. getFullName joins
 * family name then given name with a space, and getFullAddress joins street address then place
 * with a comma and a space. Null or blank parts are skipped, so neither result ever carries a
 * stray separator, and neither is ever null.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A patient of the practice. The full name and the full address are made from their parts.
 */
public class Patient extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String givenName;
	private String familyName;
	private Gender gender;
	private MaritalStatus maritalStatus;
	private Date dob;
	private String streetAddress;
	private String place;
	private String occupation;
	private String contactInfo;
	private String administrationNote;
	private String photoResourceId;
	/**
	 * Created empty and returned directly by getAllergies, with no setter, so callers add or
	 * remove allergies on the returned list itself.
	 */
	private List<Allergy> allergies = new ArrayList<Allergy>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	/**
	 * Family name first, as Vietnamese names are written.
	 */
	public String getFullName() {
		return join(" ", familyName, givenName);
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public Date getDob() {
		return dob;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	/**
	 * With only place set this returns just the trimmed place, and with neither set it returns the
	 * empty string.
	 */
	public String getFullAddress() {
		return join(", ", streetAddress, place);
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getAdministrationNote() {
		return administrationNote;
	}

	public void setAdministrationNote(String administrationNote) {
		this.administrationNote = administrationNote;
	}

	public String getPhotoResourceId() {
		return photoResourceId;
	}

	public void setPhotoResourceId(String photoResourceId) {
		this.photoResourceId = photoResourceId;
	}

	public List<Allergy> getAllergies() {
		return allergies;
	}

	/**
	 * Appends each part trimmed, skips null and whitespace-only parts, and writes the delimiter
	 * only between parts that were kept. Example: join(", ", " A ", null, "B") gives "A, B"; if
	 * every part is blank the result is the empty string.
	 */
	private static String join(String delimiter, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null && part.trim().length() > 0) {
				// The delimiter goes in only once something has been appended, so a skipped first
				// part leaves no leading delimiter.
				if (sb.length() > 0) {
					sb.append(delimiter);
				}
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}
}
