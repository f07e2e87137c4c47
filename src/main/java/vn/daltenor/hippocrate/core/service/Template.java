package vn.daltenor.hippocrate.core.service;

/**
 * The form template of a service item's result.
 */
public class Template {
}
