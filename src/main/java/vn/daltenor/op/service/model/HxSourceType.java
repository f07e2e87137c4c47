/*
 * Lists two source kinds, Provided and Contributed.
 */
package vn.daltenor.op.service.model;

public enum HxSourceType {
	Provided, Contributed;
}
