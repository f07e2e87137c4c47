/*
 * Keeps the prescription's items in a list that starts empty and can be replaced whole by
 * setItems; getItems returns that same list, so edits to it change the prescription.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.rio.service.model.BaseModelObject;

/**
 * The drugs prescribed in a medical session.
 */
public class Prescription extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	private List<PrescriptionItem> items = new ArrayList<PrescriptionItem>();

	public List<PrescriptionItem> getItems() {
		return items;
	}

	public void setItems(List<PrescriptionItem> items) {
		// There is no null check here, so after setItems(null) getItems returns null.
		this.items = items;
	}
}
