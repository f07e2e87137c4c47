/*
 * Callback with a single method that receives a content value of type T.
 */
package vn.daltenor.openpractice.iinterface;

public interface ITravelListener <T> {
	public void onDestination(T content);
}
