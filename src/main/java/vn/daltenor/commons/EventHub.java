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
		List<IEventHandler> handlers = handlerCollectionMap.get(type);
		if (handlers == null)
			return;
		for (IEventHandler handler : handlers) {
			handler.handleEvent(type, data);
		}
	}

	public void clearAll(String type) {
		handlerCollectionMap.remove(type);
	}

	public void clearAll() {
		handlerCollectionMap.clear();
	}
}
