/*
 * Bundles a lower and an upper Age with a display description; neither bound is checked against
 * the other.
 */
package vn.daltenor.op.service.model;

public class AgeRange {
	private Age from;
	private Age to;
	private String description;
	
	public AgeRange() {
		super();
	}
	
	public AgeRange(Age from, Age to, String description) {
		super();
		this.from = from;
		this.to = to;
		this.description = description;

	}
	public Age getFrom() {
		return from;
	}
	public void setFrom(Age from) {
		this.from = from;
	}
	public Age getTo() {
		return to;
	}
	public void setTo(Age to) {
		this.to = to;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Shows only the description, so the text is null when none was set.
	 */
	@Override
	public String toString() {
		return description;
	}
}
