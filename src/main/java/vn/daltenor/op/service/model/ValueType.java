/*
 * Lists the six kinds a value can take, from Number to Composite.
 */
package vn.daltenor.op.service.model;

public enum ValueType {
    Number, Enum, EnumWithNumber, String, Memo, Composite
}
