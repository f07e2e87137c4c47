/*
 * Processes T items and reports objects missing for a name and id.
 */
package vn.daltenor.commons;

public interface IHandler<T> {
	void handle(T item);
	void onObjectNotFound(String name, int id);
}
