/*
 * Two template kinds, System and User, with no further data.
 */
package vn.daltenor.hippocrate.core.service;

public enum TemplateType {
	System, User;
}
