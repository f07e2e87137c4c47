/*
 * Comparison kinds an Expression node can carry. The Property variants compare two properties
 * rather than a property and a value.
 */
package vn.daltenor.commons.query;

public enum Comparision {
	Eq,
	EqProperty,
	Ne,
	NeProperty,
	Lt,
	LtProperty,
	Le,
	LeProperty,
	Gt,
	GtProperty,
	Ge,
	GeProperty,
	Like,
	InsensitiveLike,
	StartInsensitiveLike,
	Between,
	IsNull,
	IsNotNull,
	IsEmpty,
	IsNotEmpty,
	In,
	Not,
	And,
	Or,
	Exists
}
