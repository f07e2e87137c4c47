/*
 * Empty subclass; all state and behaviour come from BaseCodedModelObject.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class Unit extends BaseCodedModelObject {
	
}
