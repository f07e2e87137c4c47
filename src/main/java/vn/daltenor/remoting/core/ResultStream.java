/*
 * A bean that a transport fills to hand back its reply: the HTTP status code, the body stream, a
 * flag telling the reader how to decode that body, and the HttpClient that produced it. The client
 * is held next to the stream so that whoever reads the body has both together.
 */
package vn.daltenor.remoting.core;

import java.io.InputStream;

import org.apache.http.client.HttpClient;

/**
 * The open reply of a transport: its status, its unzipped body and whether the body is a Java
 * serialized object. The client stays open until the body is read.
 */
public class ResultStream {
	private boolean binaryObjResult;
	private InputStream inputStream;
	private int statusCode;
	private HttpClient client;

	public boolean isBinaryObjResult() {
		return binaryObjResult;
	}

	public void setBinaryObjResult(boolean binaryObjResult) {
		this.binaryObjResult = binaryObjResult;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public HttpClient getClient() {
		return client;
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}
}
