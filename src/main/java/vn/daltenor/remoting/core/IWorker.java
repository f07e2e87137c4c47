/*
 * Generic callback that receives a single argument of type T.
 */
package vn.daltenor.remoting.core;

public interface IWorker<T> {
	void work(T arg);
}
