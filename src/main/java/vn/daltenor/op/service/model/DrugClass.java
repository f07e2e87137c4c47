/*
 * A named drug class in a tree, with a parent link and a list of children.
 */
package vn.daltenor.op.service.model;

import java.util.List;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.commons.data.annotation.TransportationIgnored;
import vn.daltenor.rio.service.model.BaseModelObject;

public class DrugClass extends BaseModelObject {
	String name;
	String description;
	DrugClass parent;
	List<DrugClass> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Persisted
	public DrugClass getParent() {
		return parent;
	}

	public void setParent(DrugClass parent) {
		this.parent = parent;
	}

	@TransportationIgnored
	public List<DrugClass> getChildren() {
		return children;
	}

	public void setChildren(List<DrugClass> children) {
		this.children = children;
	}
	
	/**
	 * Equality looks only at getId(), compared with ==, so two instances with the same id are
	 * equal whatever their names or tree links.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof DrugClass) && (this.getId() == ((DrugClass)obj).getId());
	}
}
