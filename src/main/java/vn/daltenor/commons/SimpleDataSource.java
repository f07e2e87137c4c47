/*
 * Collects objects in insertion order through chained add calls and returns them as a new Object
 * array.
 */
package vn.daltenor.commons;

import java.util.ArrayList;
import java.util.List;

public class SimpleDataSource {

	private List<Object> objects;
	public SimpleDataSource() {
		objects = new ArrayList<Object>();
	}

	public SimpleDataSource add(Object object) {
		objects.add(object);
		return this;
	}

	public Object[] toArray() {
		return objects.toArray();
	}

}
