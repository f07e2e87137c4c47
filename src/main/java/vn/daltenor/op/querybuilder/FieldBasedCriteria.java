/*
 * Holds the field name and operator that subclasses use to build a comparison.
 */
package vn.daltenor.op.querybuilder;

/**
 * A criterion on one field of the model, compared by an operator.
 */
public abstract class FieldBasedCriteria implements ICriteria {
	private String fieldName;
	/**
	 * The operator defaults to eq when none is set.
	 */
	private Operator operator = Operator.eq;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
