package vn.daltenor.op.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.KXml2Driver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.Socket;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.IOUtils;

import vn.daltenor.commons.XStreamDateConverter;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.openpractice.setting.Pref;
import vn.daltenor.remoting.ServiceArg;
import vn.daltenor.remoting.ServiceRequest;
import vn.daltenor.rio.service.ISecurityService;
import vn.daltenor.rio.service.IUserService;
import vn.daltenor.rio.service.exception.BusinessException;
import vn.daltenor.rio.service.exception.InvalidSessionException;
import vn.daltenor.rio.service.model.DataModificationEvent;
import vn.daltenor.rio.service.model.Session;

/**
 * Stand-in for the practice server, which can't be had here. It serves what the app calls, over
 * an in-memory store seeded from stubs/data:
 * - POST /op/transport: a remote call, the XStream XML of a ServiceRequest, answered gzipped with
 * the Java-serialized result, or with status 500 and the exception thrown;
 * - POST /op/upload (multipart parts file and uuid) and GET /op/files/id: stored files;
 * - a TCP port, the eventPort of ping, where each client reads the DataModificationEvent of every
 * change made to a patient or a medical session;
 * - POST /action/saveErrorLog on another port, the error reports the app sends to its maker's
 * address (crm.example, which a hosts entry points here);
 * - run as a program, an mDNS announcement on each network interface, which the app's server list
 * finds.
 * Settings: op.port (9999), op.eventPort (0: any free port), op.errorLogPort (80), op.data
 * (stubs/data).
 */
public class PracticeServer {
	private final PracticeData data;
	private final HttpServer http;
	private final ServerSocket events;
	private final List<ObjectOutputStream> listeners = new CopyOnWriteArrayList<ObjectOutputStream>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final ThreadLocal<String> caller = new ThreadLocal<String>();
	private final XStream xstream = new XStream(new KXml2Driver());
	private final HttpServer errorLog;
	private final List<String> errorReports = new CopyOnWriteArrayList<String>();

	public PracticeServer(File dataDir, int port, int eventPort, int errorLogPort) throws IOException {
		data = PracticeData.load(dataDir);
		xstream.registerConverter(new XStreamDateConverter());
		xstream.allowTypesByWildcard(new String[] { "vn.daltenor.**" });
		services.put(ISecurityService.class.getName(), new SecurityService(this));
		services.put(IUserService.class.getName(), new UserService(this));
		services.put(IPatientService.class.getName(), new PatientService(this));
		services.put(IMedicalService.class.getName(), new MedicalService(this));
		services.put(ICommonOPService.class.getName(), new CommonService(this));

		events = new ServerSocket(eventPort);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/op/transport", this::transport);
		http.createContext("/op/upload", this::upload);
		http.createContext("/op/files/", this::file);
		HttpServer errorLogServer = null;
		try {
			errorLogServer = HttpServer.create(new InetSocketAddress(errorLogPort), 0);
			errorLogServer.createContext("/action/saveErrorLog", this::saveErrorLog);
		} catch (IOException e) {
			System.err.println("Không nhận báo lỗi ở cổng " + errorLogPort + ": " + e.getMessage());
		}
		errorLog = errorLogServer;
	}

	public static void main(String[] args) throws Exception {
		PracticeServer server = new PracticeServer(new File(System.getProperty("op.data", "stubs/data")),
				Integer.getInteger("op.port", 9999), Integer.getInteger("op.eventPort", 0),
				Integer.getInteger("op.errorLogPort", 80));
		server.start();
		System.out.println("Máy chủ chạy tại http://127.0.0.1:" + server.getPort() + "/op/transport, sự kiện ở cổng "
				+ server.getEventPort());
		server.announce();
	}

	/**
	 * Announces the server over mDNS on the service type the app looks for, from each IPv4 address
	 * of an interface that takes multicast, with what the app reads: the server's id, its name in
	 * Base64 and its URL at that address.
	 */
	public void announce() throws IOException {
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!nif.isUp() || nif.isLoopback() || !nif.supportsMulticast()) {
				continue;
			}
			for (InetAddress address : Collections.list(nif.getInetAddresses())) {
				if (!(address instanceof Inet4Address)) {
					continue;
				}
				String url = "http://" + address.getHostAddress() + ":" + getPort() + "/op/transport";
				Map<String, String> properties = new HashMap<String, String>();
				properties.put("serviceId", data.server.getServerId());
				properties.put("serviceName", Base64.getEncoder().encodeToString(data.server.getServerString().getBytes("UTF-8")));
				properties.put("serviceBaseUrl", url);
				JmDNS.create(address, "practice-server").registerService(
						ServiceInfo.create(Pref.OP_TCP_LOCAL, data.server.getServerId(), getPort(), 0, 0, properties));
				System.out.println("Thông báo qua mDNS: " + url);
			}
		}
	}

	public void start() {
		http.start();
		if (errorLog != null) {
			errorLog.start();
		}
		Thread acceptor = new Thread(this::acceptListeners, "event-channel");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		if (errorLog != null) {
			errorLog.stop(0);
		}
		events.close();
		for (ObjectOutputStream listener : listeners) {
			listener.close();
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getEventPort() {
		return events.getLocalPort();
	}

	PracticeData getData() {
		return data;
	}

	public Map<String, Session> getSessions() {
		return sessions;
	}

	/**
	 * One call at a time holds the store, until its result is written.
	 */
	private void transport(HttpExchange exchange) throws IOException {
		int status = 200;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		synchronized (data) {
			Object result;
			try {
				ServiceRequest request = (ServiceRequest) xstream.fromXML(exchange.getRequestBody());
				String token = exchange.getRequestHeaders().getFirst("rio-security-token");
				boolean open = ISecurityService.class.getName().equals(request.getServiceName())
						&& ("ping".equals(request.getEntryName()) || "signIn".equals(request.getEntryName()));
				if (!open && (token == null || !sessions.containsKey(token))) {
					throw new InvalidSessionException("Phiên làm việc không còn hiệu lực");
				}
				caller.set(token);
				result = call(request);
			} catch (Throwable t) {
				status = 500;
				result = t instanceof Exception ? t : new RuntimeException(t);
			} finally {
				caller.remove();
			}
			ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
			out.writeObject(result);
			out.close();
		}
		exchange.getResponseHeaders().set("X-Rio-Binary", "true");
		send(exchange, status, bytes.toByteArray());
	}

	/**
	 * Runs the handler method of the same name as the call, with the arguments in their order.
	 */
	private Object call(ServiceRequest request) throws Exception {
		Object service = services.get(request.getServiceName());
		ServiceArg[] args = request.getArguments() == null ? new ServiceArg[0] : request.getArguments();
		Object[] values = new Object[args.length];
		for (ServiceArg arg : args) {
			values[Integer.parseInt(arg.getName().substring("arg".length()))] = arg.getValue();
		}
		for (Method method : service == null ? new Method[0] : service.getClass().getMethods()) {
			if (method.getName().equals(request.getEntryName()) && method.getParameterTypes().length == values.length) {
				try {
					return method.invoke(service, values);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new BusinessException("Máy chủ không hỗ trợ " + request.getServiceName() + "." + request.getEntryName());
	}

	private void upload(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0];
		MultipartStream parts = new MultipartStream(exchange.getRequestBody(), boundary.getBytes("ISO-8859-1"), 4096, null);
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		boolean next = parts.skipPreamble();
		while (next) {
			String headers = parts.readHeaders();
			int start = headers.indexOf("name=\"") + "name=\"".length();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			parts.readBodyData(body);
			fields.put(headers.substring(start, headers.indexOf('"', start)), body.toByteArray());
			next = parts.readBoundary();
		}
		if (fields.get("uuid") == null || fields.get("file") == null) {
			send(exchange, 400, new byte[0]);
			return;
		}
		data.getFiles().put(new String(fields.get("uuid"), "US-ASCII"), fields.get("file"));
		send(exchange, 200, new byte[0]);
	}

	private void file(HttpExchange exchange) throws IOException {
		byte[] content = data.getFiles().get(exchange.getRequestURI().getPath().substring("/op/files/".length()));
		IOUtils.consume(exchange.getRequestBody());
		send(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The reports received, each the form's fields as "name=value" lines.
	 */
	public List<String> getErrorReports() {
		return errorReports;
	}

	private void saveErrorLog(HttpExchange exchange) throws IOException {
		StringBuilder report = new StringBuilder();
		for (String field : IOUtils.toString(exchange.getRequestBody(), "UTF-8").split("&")) {
			report.append(URLDecoder.decode(field, "UTF-8")).append('\n');
		}
		errorReports.add(report.toString());
		System.out.println("Báo lỗi từ ứng dụng:\n" + report);
		send(exchange, 200, new byte[0]);
	}

	private void acceptListeners() {
		while (!events.isClosed()) {
			try {
				Socket socket = events.accept();
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				listeners.add(out);
			} catch (IOException e) {
				// closed, or a client that left at once
			}
		}
	}

	/**
	 * Tells every connected client that the object was changed by the session of this call.
	 */
	void changed(Class<?> dataClass, int dataId) {
		DataModificationEvent event = new DataModificationEvent();
		event.setEventId(UUID.randomUUID().toString());
		event.setDataClass(dataClass.getName());
		event.setDataId(dataId);
		event.setSourceSessionId(caller.get());
		for (ObjectOutputStream listener : listeners) {
			try {
				synchronized (listener) {
					listener.writeObject(event);
					listener.flush();
					listener.reset();
				}
			} catch (IOException e) {
				listeners.remove(listener);
			}
		}
	}
}
