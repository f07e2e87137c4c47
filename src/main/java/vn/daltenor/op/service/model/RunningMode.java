package vn.daltenor.op.service.model;

/**
 * Declaration order fixes ordinal() and compareTo, so reordering changes both.
 */
public enum RunningMode {
	Client, //Client only
	Dual // Both server and client
}
