// Stand-in for the EAM server, which can't be had here: serves the one call the app makes, the
// push registration (R5MOBILEPNREGISTRY) sent as a SOAP 1.2 request, on a loopback port.
// Start: java stubs/eam-server/eamserver/EamServer.java PORT
package eamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class EamServer {
    static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
    static final String EAM_NS = "http://schemas.datastream.net/MP_functions/";

    // Kept records by record name, app and device: a later registration replaces the earlier one.
    public static final Map<String, Map<String, String>> RECORDS = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("EAM server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", EamServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node soapBody = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element record = firstElement(soapBody.getFirstChild());
            Map<String, String> fields = new LinkedHashMap<>();
            for (Element field = firstElement(record.getFirstChild()); field != null; field = firstElement(field.getNextSibling()))
                fields.put(field.getLocalName(), field.getTextContent());
            String key = record.getLocalName() + "#" + fields.get("MPN_APPID") + "#" + fields.get("MPN_DEVICEID");
            synchronized (RECORDS) {
                RECORDS.put(key, fields);
            }
            System.out.println("stored " + record.getLocalName() + " " + fields);
            StringBuilder answer = new StringBuilder("<" + record.getLocalName() + " xmlns=\"" + EAM_NS + "\">");
            fields.forEach((name, value) -> answer.append("<").append(name).append(">").append(escape(value))
                    .append("</").append(name).append(">"));
            body = answer.append("</").append(record.getLocalName()).append(">").toString();
        } catch (Exception ex) {
            status = 400;
            body = "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(ex.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && !(node instanceof Element))
            node = node.getNextSibling();
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
