/*
 * A BaseMedicalValue that also records a source value id and a source name; the id defaults to 0
 * and the name to null.
 */
package vn.daltenor.op.service.model;

public class ParsedLabValue extends BaseMedicalValue {
	private int sourceValuedId;
	private String sourceName;
	public int getSourceValuedId() {
		return sourceValuedId;
	}
	public void setSourceValuedId(int sourceValuedId) {
		this.sourceValuedId = sourceValuedId;
	}
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
