/*
 * A coded disease group covering a code range, whose code is rebuilt as "start-end" whenever
 * either bound is set; groups nest through a parent link.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class DiseaseGroup extends BaseCodedModelObject {
	private String startCode;
	private String endCode;
	private DiseaseGroup parent;

	private void updateCode() {
		this.setCode(String.format("%s-%s", this.getStartCode(), this.getEndCode()));
	}

	public String getStartCode() {
		return startCode;
	}

	public void setStartCode(String startCode) {
		// Trims, uppercases and strips tabs and spaces, so " a 01 " becomes "A01"; a null argument
		// throws. Until an end code is set, the code reads "A01-null".
		this.startCode = startCode.trim().toUpperCase().replaceAll("[\t ]+", "");
		this.updateCode();
	}

	public String getEndCode() {
		return endCode;
	}

	public void setEndCode(String endCode) {
		this.endCode = endCode.trim().toUpperCase().replaceAll("[\t ]+", "");
		this.updateCode();
	}

	@TransportationIgnored
	public DiseaseGroup getParent() {
		return parent;
	}

	public void setParent(DiseaseGroup parent) {
		this.parent = parent;
	}

}
