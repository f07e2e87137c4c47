/*
 * A coded allergy entry tagged with one AllergyType, which may be left null.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class Allergy extends BaseCodedModelObject {
	private AllergyType type;

	public AllergyType getType() {
		return type;
	}

	public void setType(AllergyType type) {
		this.type = type;
	}

}
