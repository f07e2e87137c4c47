/*
 * Predicate deciding whether an object of type T is accepted.
 */
package vn.daltenor.commons;

public interface IFilter<T> {
	boolean accept(T object);
}
