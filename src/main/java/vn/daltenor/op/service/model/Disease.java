/*
 * A coded disease with an English name, a group, and a lazily computed stemmed form of its name.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class Disease extends BaseCodedModelObject {
	private String enName;
	private DiseaseGroup group;
	private String stemed = null;

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	/**
	 * Computed from getName() on the first call and cached; later name changes do not refresh it.
	 */
	public String getStemmedName() {
		if (stemed == null) {
			stemed = FormatUtil.stemVietnamese(getName());
		}
		return stemed;
	}

	@TransportationIgnored
	public DiseaseGroup getGroup() {
		return group;
	}

	public void setGroup(DiseaseGroup group) {
		this.group = group;
	}

}
