/*
 * Converts one source object of type T into a value of type V.
 */
package vn.daltenor.commons;

public interface IObjectTransformer<T, V> {
	V transform(T source);
}
