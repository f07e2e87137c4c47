/*
 * Adds no fields to BaseModelObject, so a material is known only by its inherited int id.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A generic substance that a drug product contains.
 */
public class DrugGenericMaterial extends BaseModelObject {
	private static final long serialVersionUID = 1L;
}
