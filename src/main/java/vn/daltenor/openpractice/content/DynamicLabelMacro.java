/*
 * Behaves exactly as LabelMacro, adding no members of its own.
 */
package vn.daltenor.openpractice.content;

public class DynamicLabelMacro extends LabelMacro {

}
