/*
 * One named argument of a remote call: a name and an untyped value, both null until set.
 */
package vn.daltenor.remoting;

public class ServiceArg {
	private String name;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
