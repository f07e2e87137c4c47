/*
 * A model object that adds no fields to its base class.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * A visit booked for a patient; a medical session may carry its follow-up one.
 */
public class Appointment extends BaseModelObject {
	private static final long serialVersionUID = 1L;
}
