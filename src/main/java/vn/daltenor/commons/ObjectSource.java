/*
 * Supplier returning a value of type T on demand.
 */
package vn.daltenor.commons;

public interface ObjectSource<T> {
	T get();
}
