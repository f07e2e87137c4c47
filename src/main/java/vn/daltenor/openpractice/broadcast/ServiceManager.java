/*
 * An Android service that finds servers on the local network and keeps them in a shared list that
 * listeners watch. Multicast DNS clients, one per reachable IPv4 address, report services as they
 * appear, resolve and leave. Servers can also be added by pinging hosts saved in preferences. Each
 * ping briefly points the global ServiceFactory at a server's URL and then restores the previous
 * URL. Every change to the list is reported to the registered ServiceChanged listeners and to the
 * static event hub. Bound clients reach the running instance through the binder.
 */
package vn.daltenor.openpractice.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.io.IOException;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import vn.daltenor.commons.EventHub;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.setting.Pref;
import vn.daltenor.openpractice.util.Log;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.ISecurityService;
import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.BusinessException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.model.ServerInfo;

public class ServiceManager extends Service implements Serializable {

	private static final long			serialVersionUID		= 6445589868347656351L;
	/**
	 * Static, so it is shared by every instance; it carries the "serviceChanged" event with the
	 * manager as payload and the session-initialized event with no payload.
	 */
	public final static EventHub			EVENT_HUB			= new EventHub();
	public final static String			EVENT_SESSION_INITIALIZED	= "sessionInitialized";

	/**
	 * Holds one JmDNS client per discovered local address; startDiscovery closes the old clients
	 * and replaces the whole list.
	 */
	private List<JmDNS>					clientJmDns;
	/**
	 * Stays null until initSpecUrls finds a non-empty preference; getPreferredService does nothing
	 * while it is null.
	 */
	private List<URI>					specUrls;
	/**
	 * Changed by discovery threads while background tasks read it, so it is copied on each change.
	 */
	private List<ServiceItem>				availableServices		= new CopyOnWriteArrayList<ServiceItem>();

	/**
	 * Listeners run on whatever thread fires the change, including JmDNS callback threads.
	 */
	private List<ServiceChanged>		onServiceChangeds		= new ArrayList<ServiceManager.ServiceChanged>();

	/**
	 * A service first arrives as "added" with no properties, so it only asks for a resolve; the
	 * later "resolved" event carries the properties that toServiceItem reads.
	 */
	ServiceListener					serviceListener			= new ServiceListener() {
		public void serviceResolved(ServiceEvent event) {
			ServiceInfo serviceInfo = event.getInfo();

			ServiceItem item = toServiceItem(serviceInfo);
			
			// contains relies on ServiceItem.equals, which compares serverId only, so a server
			// already listed under the same id is not added twice.
			if (item != null && !availableServices.contains(item)) {
				availableServices.add(item);
				fireServicesChanged();
			}
		}

		public void serviceRemoved(ServiceEvent event) {
			ServiceInfo serviceInfo = event.getInfo();
			String serverId = serviceInfo.getPropertyString(Pref.SERVICE_ID);
			// When no listed item has that id, getServiceItemByServerId returns null, remove finds
			// nothing and listeners are not told.
			boolean remove = availableServices.remove(getServiceItemByServerId(serverId));
			if (remove) {
				firesServicesLeft(serverId);
			}
		}

		public void serviceAdded(ServiceEvent event) {
			event.getDNS().requestServiceInfo(event.getType(), event.getName());
		}
	};

	public static final String			PREFERRED_IP_KEY		= "client.preferred.ip";

	@SuppressWarnings("deprecation")
	private List<InetAddress> getAllIpAddress() {
		List<InetAddress> ips = new ArrayList<InetAddress>();
		try {
			Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			while (ni.hasMoreElements()) {
				NetworkInterface nif = ni.nextElement();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (nif.isLoopback() || nif.isVirtual()))
					continue;// filtering unwanted address
				Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress ipAddress = inetAddresses.nextElement();
					try {
						if (ipAddress.isLoopbackAddress())
							continue; // keep discover only remote addresses
						boolean reach = ipAddress.isReachable(5000);
						if (reach) {
							if (ipAddress instanceof Inet4Address) {
								ips.add(ipAddress);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ips;
	}

	public void initSpecUrls() {
		// preferred IPs
		String rawUrl = Pref.get(PREFERRED_IP_KEY, "");
		if (!ValidationUtil.isNullOrEmpty(rawUrl)) {
			String[] urlString = rawUrl.split(";");
			List<URI> uris = new ArrayList<URI>();
			URI uri;
			for (String url : urlString) {
				if (!ValidationUtil.isNullOrEmpty(url)) {
					try {
						uri = new URI("http", null, url, 9999, "/op/transport", null, null);
						uris.add(uri);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			this.specUrls = uris;
		}
	}

	public void startDiscovery() {
		// Preferred hosts are pinged before multicast discovery starts, so they can appear in the
		// list first.
		getPreferredService();
		List<InetAddress> ips = getAllIpAddress();
		boolean isLocalIP = false;
		// When no reachable address is found, the local host address becomes a fallback.
		if (ips.size() <= 0) {
			try {
				ips.add(InetAddress.getLocalHost());
				isLocalIP = true;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		// The clients of an earlier start are closed before new ones take their place.
		stopService(clientJmDns);
		clientJmDns = new ArrayList<JmDNS>();
		// When that local-host fallback is the only address, no client is created and clientJmDns
		// stays empty. If getLocalHost itself failed, the list is empty and the loop does nothing.
		if (ips.size() > 1 || !isLocalIP) {
			for (InetAddress inetAddress : ips) {
				try {
					createJmDnsClientFor(inetAddress);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Binds a client to the given address under a fixed name and listens for Pref.OP_TCP_LOCAL. An
	 * IOException is caught here, so the address simply gets no client.
	 */
	private void createJmDnsClientFor(InetAddress inetAddress) throws IOException {
		JmDNS d;
		try {
			Log.d("Create jmdns for " + inetAddress);
			d = JmDNS.create(inetAddress, "OPAndroidClientJmDns");// new client unique names
			d.addServiceListener(Pref.OP_TCP_LOCAL, serviceListener);
			clientJmDns.add(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private ServiceItem toServiceItem(ServiceInfo serviceInfo) {
		ServiceItem item = new ServiceItem();
		List<String> urls = new ArrayList<String>();
		String rawUrl = serviceInfo.getPropertyString(Pref.SERVICE_BASE_URL);
		if (rawUrl != null) {
			String[] parts = rawUrl.split(DELIMITER);
			for (String url : parts) {
				if (urls.contains(url))
					continue;
				else {
					urls.add(url);
				}
			}
		}
		if (urls.isEmpty())
			return null;
		String displayName = serviceInfo.getPropertyString(Pref.SERVICE_NAME);
		if (displayName == null)
			return null;
		// decode displayName.
		String decodedName;
		try {
			decodedName = new String(Base64.decode(displayName, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}

		item.displayName = decodedName;
		item.serverId = serviceInfo.getPropertyString(Pref.SERVICE_ID);
		item.url = urls.get(0);
		return item;
	}

	public void connectTo(String username, String password, String url, String id) throws UserNotFoundException,
			AuthenticationException, BusinessException {
	}

	/**
	 * Separates the several base URLs a server may advertise in one property.
	 */
	public final static String	DELIMITER	= "@#@#@";

	/**
	 * Saves the factory's current URI, points the factory at each preferred URL in turn and pings
	 * the security service. It adds a found server unless its id or URL is already listed. It
	 * restores the saved URI only if there was one, and fires a single change event if anything
	 * was added. A failed ping is logged and the next URL is tried.
	 */
	public void getPreferredService() {
		if (specUrls == null)
			return;
		boolean added = false;
		URI cur = ServiceFactory.getUri();
		
		for (URI url : specUrls) {
			ServiceFactory.init(url.toString());
			try {
				System.out.println("Ping service...." + url);
				ISecurityService securityService = ServiceFactory.get(ISecurityService.class);
				ServerInfo serverInfo = securityService.ping();
				if (serverInfo != null) {
					if (availableServices == null) {
						availableServices = new ArrayList<ServiceItem>();
					}
					ServiceItem found = new ServiceItem();
					found.displayName = serverInfo.getServerString();
					found.serverId = serverInfo.getServerId();
					found.url = url.toString();
					if (!existedServiceItem(found)) {
						added = true;
						System.out.println("Added ...." + found.displayName);
						synchronized (availableServices) {
							availableServices.add(found);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (cur != null)
			ServiceFactory.init(cur.toString());
		// fires.
		if (added) {
			fireServicesChanged();
		}
	}

	/**
	 * Looser than equals: an item matches on the same serverId or the same url, so a preferred
	 * host already found by multicast DNS is not listed twice.
	 */
	private boolean existedServiceItem(ServiceItem item) {
		for (ServiceItem t : availableServices) {
			if ((t.serverId != null && t.serverId.equals(item.serverId))
					|| (t.url != null && t.url.equals(item.url))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts discovery when there are no clients, re-pings preferred hosts and drops servers that
	 * no longer answer. It then lists each client's services, waiting up to 2000 ms per client,
	 * and asks for each to be resolved again so that resolved events can re-add them.
	 */
	public void refreshService() {
		if (clientJmDns == null || clientJmDns.size() == 0) {
			startDiscovery();
		}
		getPreferredService();
		invalidateAvailableService();
		for (JmDNS client : clientJmDns) {
			ServiceInfo[] list = client.list(Pref.OP_TCP_LOCAL, 2000);
			for (ServiceInfo serviceInfo : list) {
				client.requestServiceInfo(serviceInfo.getType(), serviceInfo.getName());
			}
		}
	}

	/**
	 * Leaves ServiceFactory pointed at url; the caller restores the previous URI. Any failure
	 * during the ping yields null.
	 */
	private ServerInfo pingServiceItem(URI url) {
		ServerInfo info = null;
		ServiceFactory.init(url.toString());
		try {
			System.out.println("Ping service...." + url);
			ISecurityService securityService = ServiceFactory.get(ISecurityService.class);
			info = securityService.ping();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return info;
	}

	/**
	 * Collects every server that does not answer, or whose url is not a valid URI, and then
	 * removes them in one call, so listeners get at most one change event. The loop runs over a
	 * copy-on-write snapshot, so discovery threads can change the list meanwhile.
	 */
	private void invalidateAvailableService() {
		URI url = ServiceFactory.getUri();
		List<ServiceItem> removeds = new ArrayList<ServiceManager.ServiceItem>();
		for (ServiceItem sv : availableServices) {
			try {
				ServerInfo si = pingServiceItem(new URI(sv.url));
				if (si == null) {
					removeds.add(sv);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				removeds.add(sv);
			}
		}

		if (url != null) {
			ServiceFactory.init(url.toString());
		}

		if (removeds.size() > 0) {
			if (availableServices.removeAll(removeds)) {
				fireServicesChanged();
			}
		}
	}

	/**
	 * Closes the clients, empties the list and always fires a change event, even when the list was
	 * already empty.
	 */
	public void stopClientService() {
		stopService(clientJmDns);
		availableServices.clear();
		fireServicesChanged();
	}

	public interface ServiceChanged {
		public void OnServiceChanged(ServiceManager manager);

		public void OnServiceLeft(ServiceManager manager, String serverId);
	}

	/**
	 * Snapshot of one server: its id, decoded display name and the base URL used to reach it.
	 */
	public static class ServiceItem implements Serializable {
		private static final long	serialVersionUID	= 6223802506780728048L;
		public String				serverId;
		public String				displayName;
		public String				url;
		public Object				extra;

		/**
		 * Two items are equal only when both have a non-blank serverId and the ids match. An item
		 * without an id is not equal even to itself, so contains and remove never find it.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (!(obj instanceof ServiceItem))
				return false;
			ServiceItem other = (ServiceItem) obj;

			if (ValidationUtil.containsText(this.serverId) && ValidationUtil.containsText(other.serverId)) {
				return this.serverId.equals(other.serverId);
			}

			return false;
		}
		/**
		 * Returns false for an empty id and true for any id containing "localhost"; otherwise the
		 * id must match the server id stored in preferences.
		 */
		public boolean isLocalServer() {
			String myServerId = Pref.get(Pref.SERVER_ID, "");
			if (serverId.length() == 0)
				return false;
			if (serverId.contains("localhost"))
				return true;
			return serverId.equals(myServerId);
		}
	}

	/**
	 * Restarts discovery in the background, then polls the list for serverId every 500 ms for up
	 * to 15000 ms, which is at most 30 checks. It sleeps once more after a hit before leaving the
	 * loop. An interrupted sleep is logged and polling goes on. updateUI reports the item, or a
	 * time-out when nothing was found.
	 */
	public void waitUntilFound(final String serverId, final ServiceFound listener, final Context context) {
		Invoker.invoke(new Task<Void, ServiceItem>() {
			@Override
			public ServiceItem operate(Void... inputs) {
				startDiscovery();
				int timeout = 15000;
				int sleep = 500;
				ServiceItem target = null;
				while (timeout > 0) {
					timeout -= sleep;
					target = getServiceItemByServerId(serverId);
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (target != null)
						break;
				}
				return target;
			}

			@Override
			public void updateUI(ServiceItem data) {
				if (data == null) {
					listener.onTimeOut();
				} else {
					listener.onFound(data);
				}
			}

			@Override
			public String getDescription() {
				// Progress text is the fixed prefix followed by the name of the last server
				// connected to, or nothing when none is stored.
				return "Tìm máy chủ " + Pref.get(Pref.LAST_CONNECT_SERVER_NAME, "");
			}

			protected boolean supportCancel() {
				return true;
			}
		}, context, new Void[0]);
	}

	/**
	 * Returns the live list itself, so callers see later changes and any change they make affects
	 * the manager.
	 */
	public List<ServiceItem> getAvailableServices() {
		return availableServices;
	}

	public void addServiceChangeListener(ServiceChanged serviceChanged) {
		onServiceChangeds.add(serviceChanged);
	}

	/**
	 * Registered listeners are told first, then the change is published on the static event hub.
	 */
	private void fireServicesChanged() {
		for (ServiceChanged sv : onServiceChangeds) {
			sv.OnServiceChanged(this);
		}
		EVENT_HUB.publish("serviceChanged", this);
	}

	/**
	 * Unlike a change, a departure goes only to registered listeners and is not published on the
	 * event hub.
	 */
	private void firesServicesLeft(String serverId) {
		for (ServiceChanged sv : onServiceChangeds) {
			sv.OnServiceLeft(this, serverId);
		}
	}

	public void clearServiceChangedListener() {
		if (onServiceChangeds != null)
			onServiceChangeds.clear();
	}

	/**
	 * Hands bound clients the running service instance, so they call its methods directly.
	 */
	public class ServiceManagerBinder extends Binder {
		public ServiceManager getService() {
			return ServiceManager.this;
		}
	}

	public void initializeSession() {
		EVENT_HUB.publish(EVENT_SESSION_INITIALIZED);
	}

	/**
	 * Discovery runs as a background task because the reachability probes and pings block. The
	 * progress watcher does nothing.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Invoker.invoke(new Task<Void, Void>() {
			@Override
			public Void operate(Void... inputs) {
				ServiceManager.this.startDiscovery();
				return null;
			}

			@Override
			public void updateUI(Void output) {
			}
		}, new IProgressWatcher() {
			
			@Override
			public void onTaskEnds() {
			}
			
			@Override
			public void onInfo(String msg) {
			}
			
			@Override
			public void onTaskBegins() {
			}
		}, new Void[]{ null });
	}

	private final ServiceManagerBinder	binder	= new ServiceManagerBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Any failure while stopping the clients is swallowed so that teardown finishes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			stopClientService();
		} catch (Exception ex) {
		}
	}

	/**
	 * For each client, unregisters its services, detaches the listener and closes it. A failure on
	 * one client is logged and the rest are still stopped. A null list, before the first start, is
	 * a no-op.
	 */
	private void stopService(List<JmDNS> jmdns) {
		if (jmdns != null) {
			for (JmDNS d : jmdns) {
				try {
					d.unregisterAllServices();
					d.removeServiceListener(Pref.OP_TCP_LOCAL, serviceListener);
					try {
						d.close();
					} catch (IOException e) {
						// Ignore exception on close.
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Callback for waitUntilFound: onFound receives the matched server, and onTimeOut runs when
	 * none matched in time.
	 */
	public static interface ServiceFound {
		public void onFound(ServiceItem item);

		public void onTimeOut();
	}

	/**
	 * Returns the first item whose serverId equals the argument exactly; a null argument or no
	 * match gives null.
	 */
	public ServiceItem getServiceItemByServerId(String serverId) {
		// load available service item.
		if (serverId != null) {
			List<ServiceItem> services = getAvailableServices();
			for (ServiceItem serviceItem : services) {
				if (serverId.equals(serviceItem.serverId)) {
					return serviceItem;
				}
			}
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
