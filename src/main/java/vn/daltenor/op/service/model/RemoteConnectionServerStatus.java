/*
 * The four states a remote connection server status can hold.
 */
package vn.daltenor.op.service.model;

public enum RemoteConnectionServerStatus {
	Stopped, Running, ErrorWaiting, Connecting
}
