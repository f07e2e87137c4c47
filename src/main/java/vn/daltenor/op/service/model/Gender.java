/*
 * Lists the three gender values, Unspecified included.
 */
package vn.daltenor.op.service.model;

public enum Gender {
	Male, Female, Unspecified;
}
