/*
 * Static registry of listeners keyed by a model object's class name and id. Registration and
 * removal run under the class lock. The fire methods take a copy of the matching list and then
 * call each handler outside the lock, so one handler's exception does not stop the others.
 * Handlers that also implement IFilter can skip modification events by their source, but not-found
 * events reach every handler.
 */
package vn.daltenor.commons.data.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.daltenor.commons.IFilter;
import vn.daltenor.commons.IHandler;
import vn.daltenor.rio.service.model.BaseModelObject;

public class DataEventManager {
	/**
	 * Shared by all callers; it is only touched inside synchronized methods.
	 */
	private static HashMap<String, List<IHandler<?>>> handlersMap = new HashMap<String, List<IHandler<?>>>();
	
	/**
	 * Uses the runtime class, so an instance of a subclass is keyed under the subclass name.
	 */
	private static String getKey(BaseModelObject object) {
		return createKey(object.getClass().getName(), object.getId());
	}
	
	private static String createKey(String className, int id) {
		return String.format("%d@%s", id, className);
	}

	/**
	 * The same target class and id share one list. A listener that is already equal to one in the
	 * list is not added twice.
	 */
	public static synchronized <T extends BaseModelObject> void registerModificationListener(T target, IHandler<? extends T> listener) {
		
		String key = getKey(target);
		List<IHandler<?>> handlers = handlersMap.get(key);
		if (handlers == null) {
			handlers = new ArrayList<IHandler<?>>();
			handlersMap.put(key, handlers);
		}

		if (!handlers.contains(listener)) 
			handlers.add(listener);
	}
	
	@SuppressWarnings("unchecked")
	public static void fireModificationEvent(BaseModelObject target, Object sourceObject) {
		String key = getKey(target);
		List<IHandler<?>> handlers = handlersOf(key);
		if (handlers != null) {
			for (IHandler<?> handler: handlers) {
				try {
					// A filter that rejects the source object skips only this handler; the rest
					// still run.
					if (handler instanceof IFilter) {
						IFilter<Object> filter = (IFilter<Object>)handler;
						if (!filter.accept(sourceObject)) continue;
					}
					((IHandler<BaseModelObject>)handler).handle(target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void fireObjectNotFoundEvent(String objClass, int id) {
		String key = createKey(objClass, id);
		List<IHandler<?>> handlers = handlersOf(key);
		if (handlers != null) {
			for (IHandler<?> handler: handlers) {
				try {
					((IHandler<BaseModelObject>)handler).onObjectNotFound(objClass, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * A copy of the handlers under the key, taken under the lock, so that handlers registered or
	 * removed while an event is fired, by another thread or by a handler itself, neither break nor
	 * cut short its delivery.
	 */
	private static synchronized List<IHandler<?>> handlersOf(String key) {
		List<IHandler<?>> handlers = handlersMap.get(key);
		return handlers == null ? null : new ArrayList<IHandler<?>>(handlers);
	}

	/**
	 * Removes the handler from every key's list.
	 */
	public static synchronized void unregisterModificationListener(IHandler<?> handler) {
		for (List<IHandler<?>> handlers: handlersMap.values()) {
			handlers.remove(handler);
		}
	}
}
