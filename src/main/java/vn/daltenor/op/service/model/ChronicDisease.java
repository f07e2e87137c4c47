/*
 * A coded chronic disease that adds no fields to its base class.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class ChronicDisease extends BaseCodedModelObject {

	
}
