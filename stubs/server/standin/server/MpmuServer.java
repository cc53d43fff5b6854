/*
 * Stand-in of the MPMU server. The real server commands the platforms' hardware and is not part
 * of this project; this plain stand-in lets the client run and be tested without it. It listens
 * on 127.0.0.1 only, accepts any router path, decodes the client's Apache SOAP RPC calls and
 * answers them with Apache SOAP's own classes, from the sample data files of its data folder:
 * platforms.xml (the platform list and the live platforms' data), templates.xml and
 * configurations.xml (the Visual Editor's data, written back when the editor saves them).
 * GetUISchema serves the client's own m-ui.xml from the folder that holds the jar.
 * It prints each call it receives with its parameters, except the update packet polling.
 * A platform command is completed at once: with success if the client holds exclusive control
 * of the command's platform, else with an error Result.
 * On the console port, if one is given, a plain line echo stands in for the platform's console.
 *
 * Start: java -cp target/mpmu-client.jar standin.server.MpmuServer <port> [consolePort] [dataDir]
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.Fault;
import org.apache.soap.Utils;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.DOM2Writer;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MpmuServer implements HttpHandler {

	static final String GENERAL = "http://schemas.amsd.com/mpmu/marvel/general";
	static final String ADMIN = "http://vendor.example/mpmu/server/admin";

	/** The subscription category that delivers each child of a platform. */
	static final Map<String, String> CATEGORY = new HashMap<String, String>();
	static {
		CATEGORY.put("Racks", "physical");
		CATEGORY.put("IOCables", "cabling");
		CATEGORY.put("Partitions", "logical");
		CATEGORY.put("LogicalCPUs", "logical");
		CATEGORY.put("IPConnections", "ipconnections");
		CATEGORY.put("Events", "events");
		CATEGORY.put("Logs", "events");
	}

	/** A logged on client: its cookie, its queue of update packets and its subscriptions. */
	static class Session {
		String id;
		LinkedList<Element> packets = new LinkedList<Element>();
		int lastPacket;
		Set<String> subscribed = new HashSet<String>();
		Set<String> connected = new HashSet<String>();
	}

	/** Each call received, as printed. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	private final File dataDir;
	private final Element platforms;
	private final Element ui;
	private final Map<String, Element> files = new HashMap<String, Element>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** The session that holds exclusive control of each platform. */
	private final Map<String, Session> control = new HashMap<String, Session>();
	private int lastSession;
	private int lastEvent;

	public MpmuServer(int port, File dataDir) throws Exception {
		this.dataDir = dataDir;
		platforms = load(new File(dataDir, "platforms.xml"));
		files.put("templates.xml", load(new File(dataDir, "templates.xml")));
		files.put("configurations.xml", load(new File(dataDir, "configurations.xml")));
		ui = XMLParserUtils.getXMLDocBuilder().parse(new File(baseDir(), "m-ui.xml")).getDocumentElement();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		File dataDir = args.length > 2 ? new File(args[2]) : new File(baseDir(), "server-data");
		MpmuServer server = new MpmuServer(Integer.parseInt(args[0]), dataDir);
		System.out.println("MPMU server stand-in on 127.0.0.1:" + server.getPort() + ", data in " + dataDir);
		if (args.length > 1)
			console(new ServerSocket(Integer.parseInt(args[1]), 0, InetAddress.getLoopbackAddress()));
	}

	/** The platform's console: each connection gets back every line it sends. */
	static void console(ServerSocket socket) throws Exception {
		System.out.println("Console on 127.0.0.1:" + socket.getLocalPort());
		while (true) {
			final Socket connection = socket.accept();
			new Thread() {
				public void run() {
					System.out.println("Console connected");
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
						PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "ISO-8859-1"));
						for (String line; (line = in.readLine()) != null; out.flush())
							out.print(line + "\r\n");
						connection.close();
					} catch (Exception e) {
						System.out.println("Console: " + e);
					}
					System.out.println("Console closed");
				}
			}.start();
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The folder that holds the jar: the client's document base. */
	static File baseDir() throws Exception {
		return new File(MpmuServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
	}

	/** Reads a data file, leaving out the blanks between its elements. */
	static Element load(File file) throws Exception {
		Element root = XMLParserUtils.getXMLDocBuilder().parse(file).getDocumentElement();
		dropBlanks(root);
		return root;
	}

	static void dropBlanks(Node node) {
		for (Node child = node.getFirstChild(), next; child != null; child = next) {
			next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else
				dropBlanks(child);
		}
	}

	public synchronized void handle(HttpExchange exchange) {
		try {
			SOAPContext context = new SOAPContext();
			Document request = XMLParserUtils.getXMLDocBuilder().parse(exchange.getRequestBody());
			Envelope envelope = Envelope.unmarshall(request.getDocumentElement(), context);
			Element call = (Element) envelope.getBody().getBodyEntries().elementAt(0);
			String uri = call.getNamespaceURI();
			String method = call.getLocalName();
			String callStyle = DOMUtils.getAttributeNS(call, Constants.NS_URI_SOAP_ENV, "encodingStyle");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			for (Element e = DOMUtils.getFirstChildElement(call); e != null; e = DOMUtils.getNextSiblingElement(e)) {
				String style = DOMUtils.getAttributeNS(e, Constants.NS_URI_SOAP_ENV, "encodingStyle");
				Parameter p = (Parameter) new SOAPMappingRegistry().unmarshall(style != null ? style : callStyle,
						RPCConstants.Q_ELEM_PARAMETER, e, context).value;
				params.put(p.getName(), p.getValue());
			}
			if (!method.endsWith("UpdatePacket") && !method.equals("IsUpdatePacketAvailable"))
				print((ADMIN.equals(uri) ? "admin " : "") + method + describe(params));

			Response response;
			try {
				response = new Response(uri, method, returned(answer(exchange, method, params)), null, null,
						Constants.NS_URI_SOAP_ENC, context);
			} catch (Exception e) {
				Fault fault = new Fault();
				fault.setFaultCode(Constants.FAULT_CODE_SERVER);
				fault.setFaultString(Utils.cleanString(String.valueOf(e.getMessage())));
				response = new Response(uri, method, fault, null, null, Constants.NS_URI_SOAP_ENC, context);
			}
			StringWriter out = new StringWriter();
			response.buildEnvelope().marshall(out, new SOAPMappingRegistry(), context);
			byte[] bytes = out.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(response.generatedFault() ? 500 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	void print(String line) {
		received.add(line);
		System.out.println(line);
	}

	static String describe(Map<String, Object> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> p : params.entrySet()) {
			Object value = p.getValue();
			if (value instanceof Element)
				value = "<" + ((Element) value).getTagName() + ">";
			else if (value instanceof Object[])
				value = Arrays.toString((Object[]) value);
			text.append(text.length() == 0 ? "" : ", ").append(p.getKey()).append('=').append(value);
		}
		return "(" + text + ")";
	}

	static Parameter returned(Object value) {
		if (value instanceof Element)
			return new Parameter("return", Element.class, value, Constants.NS_URI_LITERAL_XML);
		return value == null ? null : new Parameter("return", value.getClass(), value, Constants.NS_URI_SOAP_ENC);
	}

	/** The answer to a call: a Boolean, String or Element, or null for none. */
	Object answer(HttpExchange exchange, String method, Map<String, Object> params) throws Exception {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Session session = cookie == null ? null : sessions.get(cookie.substring(cookie.indexOf('=') + 1));
		if (method.equals("Logon")) {
			session = new Session();
			session.id = String.valueOf(++lastSession);
			sessions.put(session.id, session);
			exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + session.id);
			return Boolean.TRUE;
		}
		if (method.equals("IsLoggedOn"))
			return Boolean.valueOf(session != null);
		if (session == null)
			throw new Exception("Logon wasn't invoked");
		String marvelId = (String) params.get("marvelId");
		String category = (String) params.get("category");
		String requestId = (String) params.get("requestId");
		if (method.equals("Logoff")) {
			sessions.remove(session.id);
			control.values().removeAll(Collections.singleton(session));
		} else if (method.equals("GetMarvelList")) {
			Element list = XMLParserUtils.getXMLDocBuilder().newDocument().createElementNS(GENERAL, "MarvelList");
			list.setAttributeNS(Constants.NS_URI_XMLNS, "xmlns", GENERAL);
			for (Element marvel : children(platforms))
				list.appendChild(list.getOwnerDocument().importNode(marvel, false));
			return list;
		} else if (method.equals("Subscribe") || method.equals("Update")) {
			Element marvel = livePlatform(marvelId);
			if (method.equals("Subscribe"))
				session.subscribed.add(marvelId + " " + category);
			Element packet = queue(session);
			if (session.connected.add(marvelId))
				update(packet, "MVS", marvel, false).setAttribute("mode", "merge");
			for (Element part : children(marvel))
				if (category.equals(CATEGORY.get(part.getLocalName())))
					update(packet, marvelId, part, true);
			if (requestId != null)
				complete(packet, requestId, "0", "");
			return Boolean.TRUE;
		} else if (method.equals("Unsubscribe")) {
			return Boolean.valueOf(session.subscribed.remove(marvelId + " " + category));
		} else if (method.equals("IsSubscribed")) {
			return Boolean.valueOf(session.subscribed.contains(marvelId + " " + category));
		} else if (method.equals("DisconnectFromMarvel")) {
			for (String subscribed : new ArrayList<String>(session.subscribed))
				if (subscribed.startsWith(marvelId + " "))
					session.subscribed.remove(subscribed);
			session.connected.remove(marvelId);
			control.remove(marvelId, session);
		} else if (method.equals("IsUpdatePacketAvailable")) {
			return Boolean.valueOf(!session.packets.isEmpty());
		} else if (method.equals("GetUpdatePacket")) {
			// with none queued: an empty packet
			return session.packets.isEmpty() ? queue(new Session()) : session.packets.getFirst();
		} else if (method.equals("AcknowledgeUpdatePacket")) {
			if (!session.packets.isEmpty() && session.packets.getFirst().getAttribute("packetID").equals(params.get("updatePacketId")))
				session.packets.removeFirst();
		} else if (method.equals("GetIdOfLastQueuedUpdatePacket")) {
			return String.valueOf(session.lastPacket);
		} else if (method.equals("GetUISchema")) {
			return ui;
		} else if (method.equals("BeginIssuingCommands")) {
			if (!control.containsKey(marvelId))
				control.put(marvelId, session);
		} else if (method.equals("EndIssuingCommands")) {
			control.remove(marvelId, session);
		} else if (method.equals("IsIssuingCommands")) {
			return Boolean.valueOf(control.get(marvelId) == session);
		} else if (method.equals("GetMarvelTemplates")) {
			return files.get("templates.xml");
		} else if (method.equals("GetMarvelConfigurations")) {
			return files.get("configurations.xml");
		} else if (method.equals("SetMarvelTemplates")) {
			save("templates.xml", (Element) params.get("marvelTemplates"));
		} else if (method.equals("SetMarvelConfigurations")) {
			save("configurations.xml", (Element) params.get("marvelConfigurations"));
		} else if (requestId != null) {
			// a platform command: refused unless the session holds exclusive control of its platform,
			// else done at once, and an event of its platform tells it
			String platform = platformOf(params.values());
			if (control.get(platform) != session) {
				complete(queue(session), requestId, "1", "this client does not hold exclusive control of the platform");
				return Boolean.TRUE;
			}
			complete(queue(session), requestId, "0", "");
			addEvent(platform, "sv0", method + " completed");
			return Boolean.TRUE;
		} else {
			throw new Exception("No such method: " + method);
		}
		return null;
	}

	Element livePlatform(String marvelId) throws Exception {
		for (Element marvel : children(platforms))
			if (marvel.getAttribute("id").equals(marvelId) && marvel.getAttribute("type").equals("live"))
				return marvel;
		throw new Exception("No such live platform: " + marvelId);
	}

	/** The id of the platform that is or holds an element whose id is one of the values, or null. */
	String platformOf(Collection<Object> values) {
		for (Element marvel : children(platforms)) {
			NodeList all = marvel.getElementsByTagNameNS("*", "*");
			for (int i = -1; i < all.getLength(); i++)
				if (values.contains((i < 0 ? marvel : (Element) all.item(i)).getAttribute("id")))
					return marvel.getAttribute("id");
		}
		return null;
	}

	/** Adds an event to the platform's Events and sends it to the sessions subscribed to its events. */
	public synchronized void addEvent(String marvelId, String severity, String description) throws Exception {
		for (Element marvel : children(platforms))
			for (Element events : children(marvel))
				if (marvel.getAttribute("id").equals(marvelId) && events.getLocalName().equals("Events")) {
					Element event = (Element) events.appendChild(events.getOwnerDocument().createElementNS(GENERAL, "Event"));
					event.setAttribute("id", events.getAttribute("id") + "." + (++lastEvent));
					event.setAttribute("severity", severity);
					event.setAttribute("timeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					event.setAttribute("description", description);
					for (Session session : sessions.values())
						if (session.subscribed.contains(marvelId + " events"))
							update(queue(session), events.getAttribute("id"), event, true);
				}
	}

	static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Element e = DOMUtils.getFirstChildElement(parent); e != null; e = DOMUtils.getNextSiblingElement(e))
			children.add(e);
		return children;
	}

	/** Adds a new update packet to the session's queue. */
	static Element queue(Session session) throws Exception {
		Element packet = XMLParserUtils.getXMLDocBuilder().newDocument().createElement("UpdatePacket");
		packet.getOwnerDocument().appendChild(packet);
		packet.setAttribute("packetID", String.valueOf(++session.lastPacket));
		session.packets.add(packet);
		return packet;
	}

	/** Adds to the packet a copy of the data element (deep or its attributes only) under the parent id. */
	static Element update(Element packet, String parentId, Element data, boolean deep) {
		Element update = (Element) packet.appendChild(packet.getOwnerDocument().createElement("ElementUpdate"));
		update.setAttribute("parentElementID", parentId);
		Element copy = (Element) update.appendChild(packet.getOwnerDocument().importNode(data, deep));
		copy.setAttributeNS(Constants.NS_URI_XMLNS, "xmlns", GENERAL);
		return update;
	}

	/** Adds to the packet the completion of a request with its result. */
	static void complete(Element packet, String requestId, String error, String desc) {
		Element task = (Element) packet.appendChild(packet.getOwnerDocument().createElement("CompletedTask"));
		task.setAttribute("requestID", requestId);
		Element result = (Element) task.appendChild(packet.getOwnerDocument().createElement("Result"));
		result.setAttribute("error", error);
		result.setAttribute("desc", desc);
	}

	/** Keeps what the editor saved, in memory and in its data file. */
	void save(String name, Element root) throws Exception {
		files.put(name, root);
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(dataDir, name)), "UTF-8");
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			DOM2Writer.serializeAsXML(root, out);
		} finally {
			out.close();
		}
	}
}
