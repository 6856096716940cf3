/*
 * Queues model objects, then on execute posts each one, in the order added, on a single background
 * thread to the server URL kept in the default preferences. Each model becomes a SOAP envelope
 * whose body element is the class's simple name, with a child element for each non-null public
 * field. The answer is read back into a flat map made of the child elements of each element under
 * Body. Every result, success or failure, reaches the delegate on the main looper, one call per
 * model.
 */
package com.branerix.android.eam.common.service;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends models to the EAM web service, each as a SOAP 1.2 request whose body holds the model's
 * public fields under its class name, at the address of the server setting.
 */
public class Query {
    /**
     * Read on the main thread when each answer is posted, so it can still be set after execute has
     * been called.
     */
    public QueryEventHandler delegate;
    /**
     * Read on the background thread for each model; any value but ConnectedMode answers that model
     * with a failure and sends nothing.
     */
    public ConnectionMode connectionMode;
    private final List<Object> models = new ArrayList<Object>();

    public void addModel(Object model) {
        models.add(model);
    }

    /**
     * Sends each model off the UI thread, then hands each answer to the delegate on the UI thread.
     */
    public void execute() {
        // A copy, so models added after execute are not sent by this call; the queue is never
        // cleared, so a later execute sends these again.
        final List<Object> sending = new ArrayList<Object>(models);
        // The empty default makes new URL throw, which send turns into a failed response.
        final String serverUrl = PreferenceManager.getDefaultSharedPreferences(GenericUtility.getApplicationContext())
                .getString(Constants.PREF_SERVER_URL, "");
        final Handler uiThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            for (Object model : sending) {
                QueryResponse response = connectionMode == ConnectionMode.ConnectedMode
                        ? send(serverUrl, model) : new QueryResponse(false, "Not in connected mode", null);
                uiThread.post(() -> {
                    if (delegate != null)
                        delegate.QueryOnComplete(response);
                });
            }
        }).start();
    }

    private static QueryResponse send(String serverUrl, Object model) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(Constants.WEB_SERVICE_TIMEOUT);
            connection.setReadTimeout(Constants.WEB_SERVICE_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(buildEnvelope(model).getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more reads the error stream instead, so a fault's body still
            // reaches readEnvelope.
            boolean ok = connection.getResponseCode() < 400;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                return readEnvelope(in);
            }
        } catch (Exception ex) {
            // Any failure, a parse error included, becomes a failed response with the message;
            // String.valueOf turns a null message into "null".
            Logger.printStackTrace(ex);
            return new QueryResponse(false, String.valueOf(ex.getMessage()), null);
        }
    }

    private static String buildEnvelope(Object model) throws Exception {
        String name = model.getClass().getSimpleName();
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", Constants.SOAP_ENVELOPE_NS);
        // The empty prefix makes the EAM namespace the default, so the model and field elements
        // carry no prefix.
        xml.setPrefix("", Constants.HMS_LEGACY_EAM_NS);
        xml.startTag(Constants.SOAP_ENVELOPE_NS, "Envelope");
        xml.startTag(Constants.SOAP_ENVELOPE_NS, "Body");
        xml.startTag(Constants.HMS_LEGACY_EAM_NS, name);
        // getFields lists public fields, inherited ones included; a null field is left out, so the
        // server sees it as absent.
        for (Field field : model.getClass().getFields()) {
            Object value = field.get(model);
            if (value != null)
                xml.startTag(Constants.HMS_LEGACY_EAM_NS, field.getName()).text(value.toString())
                        .endTag(Constants.HMS_LEGACY_EAM_NS, field.getName());
        }
        xml.endTag(Constants.HMS_LEGACY_EAM_NS, name);
        xml.endTag(Constants.SOAP_ENVELOPE_NS, "Body");
        xml.endTag(Constants.SOAP_ENVELOPE_NS, "Envelope");
        xml.endDocument();
        return writer.toString();
    }

    /**
     * A SOAP Fault gives its reason as the error; any other answer is the record the body holds.
     */
    private static QueryResponse readEnvelope(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(in);
        // Any Reason element in the SOAP envelope namespace counts as a fault, and its trimmed
        // text becomes the error.
        NodeList faults = document.getElementsByTagNameNS(Constants.SOAP_ENVELOPE_NS, "Reason");
        if (faults.getLength() > 0)
            return new QueryResponse(false, faults.item(0).getTextContent().trim(), null);

        HashMap<String, String> record = new HashMap<String, String>();
        Node body = document.getElementsByTagNameNS(Constants.SOAP_ENVELOPE_NS, "Body").item(0);
        // Only two levels are read: each element under Body, then its child elements by local
        // name; a later field of the same name overwrites an earlier one.
        for (Node answer = body.getFirstChild(); answer != null; answer = answer.getNextSibling())
            if (answer instanceof Element)
                for (Node field = answer.getFirstChild(); field != null; field = field.getNextSibling())
                    if (field instanceof Element)
                        record.put(field.getLocalName(), field.getTextContent());
        return new QueryResponse(true, "", record);
    }
}
