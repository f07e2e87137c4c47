/*
 * Builds small registration and unregistration XML documents and posts XML strings to a fixed
 * status endpoint over HTTP. The compose methods create a one-element DOM document through XMLUtil
 * and serialize it, returning null if serialization throws. sendServerStatus sends any given
 * string as a UTF-8 request body and only prints the outcome.
 */
package vn.daltenor.commons;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerSatusUtil {
    private static final String EVOMED_SERVERS = "http://status.example:9996/";

    /**
     * Errors of any kind are printed, not thrown, so callers cannot tell whether the post
     * succeeded.
     */
    public static void sendServerStatus(String xml) {
        System.out.println("Sending  " + xml + " to  " + EVOMED_SERVERS);
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(EVOMED_SERVERS);
            StringEntity se = new StringEntity(xml, "UTF-8");
            post.setEntity(se);
            HttpResponse r = client.execute(post);
            // Prints the HTTP status code, or NULL if execute returned no response.
            System.out.println("Response: " + (r == null ? "NULL" : r.getStatusLine().getStatusCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a Registration root element carrying name, description, api-url and logo-url
     * attributes and no child elements.
     */
    public static String composeRegistration(String name, String description, String apiURL, String logoUrl) {
        Document document = XMLUtil.newDocument();
        Element rootNode = document.createElement("Registration");
        document.appendChild(rootNode);
        rootNode.setAttribute("name", name);
        rootNode.setAttribute("description", description);
        rootNode.setAttribute("api-url", apiURL);
        rootNode.setAttribute("logo-url", logoUrl);

        String xml = null;
        try {
            xml = XMLUtil.toXML(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Same shape as composeRegistration, with only the name attribute on an Unregistration root.
     */
    public static String composeUnregistration(String name) {
        Document document = XMLUtil.newDocument();
        Element rootNode = document.createElement("Unregistration");
        document.appendChild(rootNode);
        rootNode.setAttribute("name", name);

        String xml = null;
        try {
            xml = XMLUtil.toXML(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }
}
