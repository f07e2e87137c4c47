/*
 * Lists the four categories an Allergy can carry as its type.
 */
package vn.daltenor.op.service.model;

public enum AllergyType {
	Medicine, Food, Env, Other;
}
