/*
 * Callback receiving a named event together with an arbitrary payload object.
 */
package vn.daltenor.commons;

public interface IEventHandler {
	void handleEvent(String name, Object data);
}
