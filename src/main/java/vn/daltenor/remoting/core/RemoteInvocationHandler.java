/*
 * Turns calls on a proxied service interface into remote requests. invoke packs the service name,
 * the method name and the positional arguments into a ServiceRequest, writes it as XML with a
 * shared XStream and posts it through HttpEndPoint. The reply is decoded as a filtered Java object
 * stream, by a registered XML interceptor, or by XStream. An error status turns the decoded value
 * into a thrown exception. Transport failures and expired sessions are announced on
 * SecurityManager's event hub, and the stream and HTTP client are closed in finally blocks.
 */
package vn.daltenor.remoting.core;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.KXml2Driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

import vn.daltenor.commons.XStreamDateConverter;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.ServiceArg;
import vn.daltenor.remoting.ServiceRequest;
import vn.daltenor.remoting.annotation.Service;
import vn.daltenor.rio.service.exception.InvalidSessionException;

public class RemoteInvocationHandler implements InvocationHandler {
    /**
     * One XStream for every handler, built on first use and used both to write requests and to
     * read XML replies.
     */
    private static XStream xstream;
    
    private Class<?> iface;
    private HttpEndPoint endPoint;
    private String serviceName;
    
    public RemoteInvocationHandler(Class<?> iface, HttpEndPoint endPoint) {
        this.iface = iface;
        this.endPoint = endPoint;
        
        // The name sent to the server comes from @Service when present, or else from the
        // interface's full name; ISampleService, for example, sends
        // "vn.daltenor.fooapp.service.SampleService".
        Service serviceAnnotation = this.iface.getAnnotation(Service.class);
        if (serviceAnnotation != null) {
            this.serviceName = serviceAnnotation.name();
        } else {
            this.serviceName = this.iface.getName();
        }
    }
    
    private static XStream createXStream() {
        if (xstream == null) {
            xstream = new XStream(new KXml2Driver());
            // Annotations on request and reply classes are picked up as they are met, and dates go
            // through XStreamDateConverter.
            xstream.autodetectAnnotations(true);
            
            xstream.registerConverter(new XStreamDateConverter());
        }
        return xstream;
    }
    
    private void notifyTransportException(HashMap<String, Object> infoMap) {
    	SecurityManager.EVENT_HUB.publish(SecurityManager.NO_TRANSPORT, infoMap);
    }
    
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        
        ServiceRequest request = new ServiceRequest();
        request.setServiceName(serviceName);
        request.setEntryName(method.getName());
        
        // A proxy passes null args for a method with no parameters, which gives a zero-length
        // argument array.
        int numberOfArgs = args == null ? 0 : args.length;
        ServiceArg[] arguments = new ServiceArg[numberOfArgs];
        
        for (int i = 0; i < numberOfArgs; i++) {
            ServiceArg arg = new ServiceArg();
            // Arguments carry only their position as a name, so sum(3, "x") sends arg0=3 and
            // arg1="x".
            arg.setName("arg" + i);
            arg.setValue(args[i]);
            arguments[i] = arg;
        }
        
        request.setArguments(arguments);
        
        XStream xstream = createXStream();
        String xml = xstream.toXML(request);
        
        ResultStream resultStream;
        try {
            resultStream = endPoint.transport(xml);
        } catch (Exception e) {
        	// Before the failure is rethrown as TransportException, listeners get NO_TRANSPORT
        	// with the service and method names.
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("service", serviceName);
        	map.put("method", method.getName());
        	this.notifyTransportException(map);
            throw new TransportException(e);
        }
        
        // The client is taken before the reading block so that the outer finally closes it even
        // when decoding throws.
        HttpClient client = resultStream == null ? null : resultStream.getClient();
        
        try {
            if (resultStream != null) {
                InputStream is = resultStream.getInputStream();
                try {
                	// Binary decoding applies only when the server answered with X-Rio-Binary set
                	// to "true".
                	if (resultStream.isBinaryObjResult()) {
	                    ObjectInputStream ois = new ReplyInputStream(is);
	                    result = ois.readObject();
                    } else {
						// A registered interceptor gets the first chance at an XML reply for this
						// service and method; otherwise XStream reads it.
						if (XmlIntercepParser.getIntercepParser().prefferred(
								serviceName, method.getName())) {
							result = XmlIntercepParser.getIntercepParser()
									.fromXml(is, serviceName, method.getName());
						} else {
							result = xstream.fromXML(is);
						}
                    }
                    
                    // The body is decoded before the status is checked, because an error reply
                    // carries its exception object as the body.
                    if (resultStream.getStatusCode() != HttpStatus.SC_OK) {
                        if (resultStream.getStatusCode() >= 500 && result instanceof Exception) {
                        	// A session timeout is published only while the client still counts as
                        	// authenticated.
                        	if (result instanceof InvalidSessionException && SecurityManager.isAuthenticated()) {
                        		SecurityManager.EVENT_HUB.publish(SecurityManager.EVENT_SESSION_TIME_OUT);
                        	}
                        	throw (Exception)result;
                        } else {
                            // Any other failing status, or a 5xx body that is not an exception,
                            // becomes a RuntimeException naming the code and the body's type.
                            throw new RuntimeException(String.format("Error invoking API: code = %d, result type: %s", resultStream.getStatusCode(), result.getClass().getName()));
                        }
                    }
                } finally {
                	// The stream is closed first, and then the outer finally closes the client.
                	is.close();
                }
            }
        } finally {
            HttpEndPoint.close(client);
        }
        
        return result;
    }

    /**
     * Reads a binary reply, refusing any class outside what a reply holds: the model
     * (vn.daltenor), Java's values, collections and exceptions (java.lang, java.util, java.math),
     * primitives, and arrays of these. A refused class is not loaded before its data is read.
     */
    private static class ReplyInputStream extends ObjectInputStream {
        ReplyInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Unwraps object arrays to their element class, so "[Ljava.lang.String;" is checked as
            // "java.lang.String" and "[[Lvn.daltenor.X;" as "vn.daltenor.X".
            String name = desc.getName().replaceFirst("^\\[+L(.*);$", "$1");
            // Arrays of primitives, such as "[I" or "[[B", have no class name to check and are let
            // through.
            boolean primitives = name.matches("\\[+[ZBCSIJFD]");
            // Only direct members of java.lang pass: in "java.lang.Integer" the last dot is at
            // index 9, but "java.lang.reflect.Method" has it at 17; a nested class such as
            // "java.lang.Thread$State" keeps its last dot at 9.
            boolean javaLang = name.startsWith("java.lang.") && name.lastIndexOf('.') == "java.lang".length();
            if (!primitives && !javaLang && !name.startsWith("java.util.") && !name.startsWith("java.math.")
                    && !name.startsWith("vn.daltenor.")) {
                throw new InvalidClassException(desc.getName(), "Unexpected class in reply");
            }
            return super.resolveClass(desc);
        }
    }
}
