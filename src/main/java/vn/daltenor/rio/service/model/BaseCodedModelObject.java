/*
 * Adds a code and a display name to the id base; toString returns the name alone, so it returns
 * null while no name is set.
 */
package vn.daltenor.rio.service.model;

/**
 * A model object with a code and a display name; it is shown by its name.
 */
public class BaseCodedModelObject extends BaseModelObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
