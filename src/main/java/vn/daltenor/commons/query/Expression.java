/*
 * Builds an immutable-looking but mutable tree of query conditions through static factories. Leaf
 * nodes hold a property name on the left and a value, or a second property name, on the right.
 * Between also fills the third operand. Not, And, Or and Exists hold child expressions instead, so
 * a query is a tree that toString prints with growing indentation. Nothing here evaluates the
 * tree; it only records comparison, operands and an optional root alias.
 */
package vn.daltenor.commons.query;

public class Expression {
	/**
	 * Starts as null and is set only through setRootAlias. Factories never fill it.
	 */
	private String rootAlias = null;
	private Object leftOperand;
	private Object rightOperand;
	private Comparision comparision;
	/**
	 * Used only by between, for the upper bound; every other factory leaves it null.
	 */
	private Object otherOperand;
	
	/**
	 * The constructors are protected, so callers build nodes through the factories or a subclass.
	 * This form leaves otherOperand null.
	 */
	protected Expression(Comparision comparision, Object leftOperand, Object rightOperand) {
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
		this.comparision = comparision;
	}

	
	public Comparision getComparision() {
		return comparision;
	}
	public void setComparision(Comparision comparision) {
		this.comparision = comparision;
	}
	public Object getLeftOperand() {
		return leftOperand;
	}
	public void setLeftOperand(Object leftOperand) {
		this.leftOperand = leftOperand;
	}
	public Object getRightOperand() {
		return rightOperand;
	}
	public void setRightOperand(Object rightOperand) {
		this.rightOperand = rightOperand;
	}
	public Object getOtherOperand() {
		return otherOperand;
	}
	public void setOtherOperand(Object otherOperand) {
		this.otherOperand = otherOperand;
	}


	protected Expression(Comparision comparision, Object leftOperand,
			Object rightOperand, Object otherOperand) {
		this(comparision, leftOperand, rightOperand);
		this.otherOperand = otherOperand;
	}
	
	/**
	 * Single-operand form for the IsNull, IsNotNull, IsEmpty, IsNotEmpty and Not kinds; both other
	 * operands stay null.
	 */
	protected Expression(Comparision comparision, Object operand) {
		this(comparision, operand, null, null);
	}
	
	public static Expression eq(String propertyName, Object value) {
		return new Expression(Comparision.Eq, propertyName, value);
	}
	
	public static Expression eqProperty(String propertyName, String otherPropertyName) {
		return new Expression(Comparision.EqProperty, propertyName, otherPropertyName);
	}
	
	public static Expression ne(String propertyName, Object value) {
		return new Expression(Comparision.Ne, propertyName, value);
	}
	
	public static Expression neProperty(String propertyName, String otherPropertyName) {
		return new Expression(Comparision.NeProperty, propertyName, otherPropertyName);
	}

	public static Expression lt(String propertyName, Object value) {
		return new Expression(Comparision.Lt, propertyName, value);
	}
	
	public static Expression ltProperty(String propertyName, String otherPropertyName) {
		return new Expression(Comparision.LtProperty, propertyName, otherPropertyName);
	}

	public static Expression le(String propertyName, Object value) {
		return new Expression(Comparision.Le, propertyName, value);
	}

	public static Expression leProperty(String propertyName, String otherPropertyName) {
		return new Expression(Comparision.LeProperty, propertyName, otherPropertyName);
	}
	
	public static Expression gt(String propertyName, Object value) {
		return new Expression(Comparision.Gt, propertyName, value);
	}

	public static Expression gtProperty(String propertyName, String otherPropertyName) {
		return new Expression(Comparision.GtProperty, propertyName, otherPropertyName);
	}

	public static Expression ge(String propertyName, Object value) {
		return new Expression(Comparision.Ge, propertyName, value);
	}

	public static Expression geProperty(String propertyName, String otherPropertyName) {
		return new Expression(Comparision.GeProperty, propertyName, otherPropertyName);
	}

	public static Expression like(String propertyName, String value) {
		return new Expression(Comparision.Like, propertyName, value);
	}

	public static Expression ilike(String propertyName, String value) {
		return new Expression(Comparision.InsensitiveLike, propertyName, value);
	}

	public static Expression startsWith(String propertyName, String value) {
		return new Expression(Comparision.StartInsensitiveLike, propertyName, value);
	}

	/**
	 * lo becomes the right operand and hi the other operand.
	 */
	public static Expression between(String propertyName, Object lo, Object hi) {
		return new Expression(Comparision.Between, propertyName, lo, hi);
	}

	public static Expression isNull(String propertyName) {
		return new Expression(Comparision.IsNull, propertyName);
	}
	
	public static Expression isNotNull(String propertyName) {
		return new Expression(Comparision.IsNotNull, propertyName);
	}
	
	public static Expression isEmpty(String propertyName) {
		return new Expression(Comparision.IsEmpty, propertyName);
	}
	
	public static Expression isNotEmpty(String propertyName) {
		return new Expression(Comparision.IsNotEmpty, propertyName);
	}
	
	/**
	 * The whole array is stored as the single right operand.
	 */
	public static Expression in(String propertyName, Object[] values) {
		return new Expression(Comparision.In, propertyName, values);
	}
	
	/**
	 * The left operand is the class and the right is the nested criterion.
	 */
	public static Expression exists(Class clazz, Expression criterion) {
		return new Expression(Comparision.Exists, clazz, criterion);
	}
	
	/**
	 * The negated criterion sits in the left operand.
	 */
	public static Expression not(Expression criterion) {
		return new Expression(Comparision.Not, criterion);
	}
	
	public static Expression and(Expression left, Expression right) {
		return new Expression(Comparision.And, left, right);
	}
	
	public static Expression or(Expression left, Expression right) {
		return new Expression(Comparision.Or, left, right);
	}
	
	/**
	 * Wraps this node as the left child, so a.and(b).or(c) nests as Or(And(a, b), c).
	 */
	public Expression and(Expression criterion) {
		return Expression.and(this, criterion);
	}
	
	public Expression or(Expression criterion) {
		return Expression.or(this, criterion);
	}

	public String getRootAlias() {
		return rootAlias;
	}

	public void setRootAlias(String rootAlias) {
		this.rootAlias = rootAlias;
	}

	/**
	 * Nested expressions are printed with the deeper indent. A null operand prints as <null>
	 * instead of failing.
	 */
	private static String operandToString(Object operand, String indent) {
		return (operand == null) ? "<null>" 
				: (operand instanceof Expression) ? ((Expression)operand).toString(indent)
				: operand.toString();
	}
	
	@Override
	public String toString() {
		return this.toString("");
	}
	
	/**
	 * Prints a header line, then the left, right and other operands on one line each. For example,
	 * eq("age", 5) prints Eq/null, then age, then 5, then <null>. A child expression's own operand
	 * lines get two more spaces of indent than the parent's.
	 */
	public String toString(String indent) {
		String s = this.comparision + "/" + this.rootAlias + ":\n";
		s += indent + operandToString(this.leftOperand, indent + "  ") + "\n";
		s += indent + operandToString(this.rightOperand, indent + "  ") + "\n";
		s += indent + operandToString(this.otherOperand, indent + "  ") + "\n";
		return s;
	}


}
