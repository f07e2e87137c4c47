/*
 * A model object that adds no fields to its base class.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * An add-on installed on the server.
 */
public class AddonInstallation extends BaseModelObject {
	private static final long serialVersionUID = 1L;
}
