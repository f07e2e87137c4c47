package vn.daltenor.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventHub {
	private HashMap<String, List<IEventHandler>> handlerCollectionMap = new HashMap<String, List<IEventHandler>>();

	/**
	 * A handler is stored once per type, so repeated subscribes are ignored.
	 */
	public synchronized void subscribe(String type, IEventHandler handler) {
		List<IEventHandler> handlers = handlerCollectionMap.get(type);
		if (handlers == null) {
			handlers = new ArrayList<IEventHandler>();
			handlerCollectionMap.put(type, handlers);
		}
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public void publish(String type) {
		publish(type, null);
	}

	/**
	 * Handlers run in subscription order on the caller's thread. A type with no subscribers is a
	 * no-op.
	 */
	public void publish(String type, Object data) {
		List<IEventHandler> handlers;
		// A copy, so a handler that subscribes or unsubscribes, here or on another thread, does
		// not break the delivery.
		synchronized (this) {
			handlers = handlerCollectionMap.get(type);
			if (handlers == null)
				return;
			handlers = new ArrayList<IEventHandler>(handlers);
		}
		for (IEventHandler handler : handlers) {
			handler.handleEvent(type, data);
		}
	}

	/**
	 * Removes the handler from the type, so a screen that goes away is no longer kept or called.
	 */
	public synchronized void unsubscribe(String type, IEventHandler handler) {
		List<IEventHandler> handlers = handlerCollectionMap.get(type);
		if (handlers != null)
			handlers.remove(handler);
	}

	public synchronized void clearAll(String type) {
		handlerCollectionMap.remove(type);
	}

	public synchronized void clearAll() {
		handlerCollectionMap.clear();
	}
}
