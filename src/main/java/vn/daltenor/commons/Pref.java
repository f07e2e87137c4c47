/*
 * Persists string key-value preferences as an XStream-serialized HashMap in pref.xml under the
 * user's data directory. The static block first fixes the data directory through system
 * properties. After that, every public get or set reloads the whole file into the shared static
 * map, and set writes it straight back, so the file rather than memory holds the current values.
 * Synchronization on the class orders access within one JVM only.
 */
package vn.daltenor.commons;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Pref {
	public static final String MACHINE_ID = "machineId";
	public static final String RCS_RECONNECTED_TIME = "rcs.reconnectedTime";
	public static final String RCS_PASSWORD = "rcs.password";
	public static final String RCS_CONNETION_IP_POLICY = "rcs.connectionIPPolicy";
	public static final String RCS_MAX_CONNECTION = "rcs.maxConnectionCount";
	public static final String RCS_SERVER_ID = "rcs.serverId";
	public static final String RCS_IP_LIST = "rcs.ipList";

	public static final String SUB_CUSTOMER_ID = "subCustomerId";
	private static final String SHORT_APP_NAME = "openpractice";
	public static final String OP_SERVICE_NAME = "OPService";
	public static final String OP_TCP_LOCAL = "_evolusop._tcp.local.";

	public static final String SERVICE_ID = "serviceId";
	public static final String SERVICE_BASE_URL = "serviceBaseUrl";
	public static final String SERVICE_NAME = "serviceName";
	
	public static final String SERVER_ID = "server.id";
    public static final String SERVER_NAME = "server.name";
    public static final String SERVER_CONTACT = "server.contact";
    public static final String SERVER_ADDRESS = "server.address";
    public static final String SERVER_LOGO_RES_ID = "server.logoResId";
    public static final String SERVER_LOCAL_STARTED_ID = "server.localStartedId";
    public static final String SERVER_DB_PATH = "server.databasePath";
    public static final String SERVER_CURRENT_PORT = "server.currentPort";
    
    public static final String RCS_REMOTE_CONNECTION_SERVER_STATUS = "remoteConnectionServerStatus";

	private static Map<String, String> map = new HashMap<String, String>();
	private static XStream xstream = null;
	private static boolean loaded = false;
	static {
		xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);

		// Runs before any get or set, so getStorageFile sees the data directory property;
		// RIO_CLIENT_DATA_DIR_PATH is declared further down but is a compile-time constant, so
		// using it here is legal.
		initWithShortName(SHORT_APP_NAME);
	}

	/**
	 * Converts the stored string by the runtime type of defaultValue: stored "8080" with default 0
	 * returns 8080, stored "abc" with default 0 returns 0, and a missing key returns the default.
	 * Booleans never fall back once the key exists, since anything but "true" in any case gives
	 * false. Any other default type gets the raw String, which fails with ClassCastException at
	 * the caller unless T accepts a String.
	 */
	@SuppressWarnings("unchecked")
	public synchronized static <T> T get(String key, T defaultValue) {
		load();

		if (map.containsKey(key)) {
			String v = map.get(key);
			if (defaultValue == null || defaultValue instanceof String) {
				//can't convert so return as String
				return (T) v;
			} else if (defaultValue instanceof Integer) {
				try {
					return (T) (Integer) Integer.parseInt(v, 10);
				} catch (Exception e) {
				}
			} else if (defaultValue instanceof Float) {
				try {
					return (T) (Float) Float.parseFloat(v);
				} catch (Exception e) {
				}
			} else if (defaultValue instanceof Double) {
				try {
					return (T) (Double) Double.parseDouble(v);
				} catch (Exception e) {
				}
			} else if (defaultValue instanceof Boolean) {
				try {
					return (T) (Boolean) "true".equalsIgnoreCase(v);
				} catch (Exception e) {
				}
			} else {
				return (T) v;
			}
		}

		return defaultValue;
	}

	public synchronized static void set(String key, Object value) {
		load();

		// Values are stored through string concatenation, so null becomes "null" and reads back as
		// that text.
		map.put(key, "" + value);

		save();
	}

	private static File getStorageFile() {
		// With the property set by initWithShortName, the file is pref.xml in .openpractice under
		// user.home; the .rio fallback applies only if the property is absent.
		String path = System.getProperty(RIO_CLIENT_DATA_DIR_PATH, null);
		File dir = path == null ? new File(new File(
				System.getProperty("user.home")), ".rio") : new File(path);

		return new File(dir, "pref.xml");
	}

	private static void save() {
		File file = getStorageFile();
		if (!file.exists()) {
			// Creates the directory on the first save; a write failure is only printed, so set
			// does not report it.
			file.getParentFile().mkdirs();
		}

		try {
			FileWriter out = new FileWriter(file);
			xstream.toXML(map, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized static void load() {
		// A missing file and unreadable content both leave an empty map, so a corrupt pref.xml
		// makes every get return its default until a set rewrites the file holding just that
		// entry.
		if (map != null) {
			map.clear();
		}

		File file = getStorageFile();
		if (!file.exists()) {
			//no stored preferences yet
			map = new HashMap<String, String>();
		} else {
			try {				
				FileReader in = new FileReader(file);
				try {
					map = (HashMap<String, String>) xstream.fromXML(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = new HashMap<String, String>();
			}

			loaded = true;
		}
	}

	private final static String RIO_CLIENT_APP_SHORT_NAME = "rio.clientAppShortName";
	private final static String RIO_CLIENT_DATA_DIR_PATH = "rio.clientDataDirPath";

	private static void initWithShortName(String clientShortName) {
		System.setProperty(RIO_CLIENT_APP_SHORT_NAME, clientShortName);
		File parentFile = new File(System.getProperty("user.home"));
		System.setProperty(
				RIO_CLIENT_DATA_DIR_PATH,
				new File(parentFile, "." + clientShortName)
						.getAbsolutePath());
	}

	public static File getDataStorageDir() {
		// With the property unset, this is an empty relative path.
		String path = System.getProperty(RIO_CLIENT_DATA_DIR_PATH, "");
		return new File(path);
	}
}
