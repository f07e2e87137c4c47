/*
 * Keeps a socket to an event server open on its own thread and reads serialized objects from it.
 * Each DataModificationEvent that comes from another session becomes a local event. run keeps
 * reconnecting until markInvalid is called. For each event, the object is reloaded through the
 * patient service on the reading thread, and then DataEventManager fires on the UI thread.
 * Subclasses supply the service, the current session id and the UI dispatch.
 */
package vn.daltenor.commons.data.event;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;

import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.rio.service.model.BaseModelObject;
import vn.daltenor.rio.service.model.DataModificationEvent;

public abstract class ClientEventChannel implements Runnable {
	/**
	 * Passed as the source object, so IFilter handlers can tell server-driven changes from local
	 * ones.
	 */
	private static final String SOURCE_SERVER = "SERVER";
	/**
	 * Set only by markInvalid. The reconnect loop, the read loop and onObjectReceived all check
	 * it.
	 */
	private boolean invalid = false;
	private String address = null;
	private int port = 0;
	
	/**
	 * Only stores the target; no connection is made until run executes.
	 */
	public ClientEventChannel(String address, int port) {
		System.out.println("Creating event channel to: " + address + ":" + port);
		this.address = address;
		this.port = port;
	}
	
	/**
	 * Allow-list for deserialization. It accepts primitives and any supertype of
	 * DataModificationEvent or of its superclasses. It also accepts any supertype of the type of a
	 * non-static, non-transient field declared in those classes, walking array component types.
	 * For example, a String[] field admits both String[] and String.
	 */
	private static boolean isEventType(Class<?> type) {
		if (type.isPrimitive()) return true;
		for (Class<?> c = DataModificationEvent.class; c != null; c = c.getSuperclass()) {
			if (type.isAssignableFrom(c)) return true;
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
				for (Class<?> t = field.getType(); t != null; t = t.getComponentType()) {
					if (type.isAssignableFrom(t)) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only MedicalSession and Patient class names are looked up. Any other name returns null,
	 * which onObjectReceived reports as not found.
	 */
	private BaseModelObject load(String className, int id) {
		IPatientService patientService = getPatientService();
		
		if (className.equals(MedicalSession.class.getName())) {
			return patientService.getMedicalSessionById(id);
		} else if (className.equals(Patient.class.getName())) {
			return patientService.getPatientById(id);
		}
		
		return null;
	}
	
	public void onObjectReceived(Object object) 
	{
		System.out.println("onObjectReceived: " + object);
		if (object == null) return;
		
		// Objects that are not events, and events that arrive after markInvalid, are dropped.
		if (object instanceof DataModificationEvent && !invalid) {
			final DataModificationEvent event = (DataModificationEvent)object;
			String mySessionId = this.getCurrentSessionId();
			System.out.println("Event session id: " + event.getSourceSessionId());
			if (mySessionId == null || mySessionId.equals(event.getSourceSessionId())) {
				System.out.println("Server-side event originated from me, ignore.");
				//no current session, or this event is originated from current session, ignore it
				return;
			}
			System.out.println("Loading object and to fire event");
			try {
				System.out.println("Loading object: " + event.getDataClass() + ", id: " + event.getDataId());
				// The service call runs on the reading thread; only the firing below is handed to
				// the UI thread.
				final BaseModelObject modelObject = load(event.getDataClass(), event.getDataId());
				System.out.println("Object loaded: " + modelObject);
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (modelObject != null) {
							System.out.println("Firing event");
							DataEventManager.fireModificationEvent(modelObject, SOURCE_SERVER);
						} else {
							// A null load is reported under the event's own class name and id, so
							// listeners registered on that object still hear of it.
							DataEventManager.fireObjectNotFoundEvent(event.getDataClass(), event.getDataId());
						}
						
					}
				});
				
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		try {
			// Each pass opens a fresh socket, so a dropped connection is retried until the channel
			// is marked invalid.
			while (!invalid) {
				try {
					System.out.println("Client event channel, connecting socket...");
					Socket socket = new Socket(address, port);
					try {
						System.out.println("... Socket connected");
						// resolveClass runs before any object of a class is built. A rejected
						// class throws InvalidClassException, which ends this connection and leads
						// to a reconnect.
						ObjectInputStream ois = new ObjectInputStream(socket.getInputStream()) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								Class<?> type = super.resolveClass(desc);
								if (!isEventType(type)) {
									throw new InvalidClassException(desc.getName(), "Unexpected class in event stream");
								}
								return type;
							}
						};
						// readObject blocks, so markInvalid takes effect only after the next
						// object arrives or the socket fails.
						while(!socket.isClosed() && socket.isConnected() && !socket.isInputShutdown() && !invalid){
							Object object = ois.readObject();
							this.onObjectReceived(object);
				        }
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closed however the reading ends, so each reconnect leaves no socket open.
						socket.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An interrupt during this sleep escapes to the outermost catch and ends run
					// for good.
					Thread.sleep(2000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void markInvalid() {
		this.invalid = true;
	}
	
	public abstract IPatientService getPatientService();

	/**
	 * Returning null makes onObjectReceived ignore every event.
	 */
	public abstract String getCurrentSessionId();
	
	/**
	 * Must run the given runnable on the UI thread. It is called once per event that is not
	 * ignored.
	 */
	public abstract void runOnUiThread(Runnable runnable);

}
