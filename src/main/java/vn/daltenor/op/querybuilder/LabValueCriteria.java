/*
 * Builds an existence subquery over lab-value rows: a row must belong to the parent's medical
 * session, carry this criterion's code, and have its typed value field match the value read from
 * labValue under the chosen operator. The value field is picked by looking the code up in a shared
 * schema lookup and mapping the schema's value type through fieldNameMap. Everything is wrapped in
 * exists over getModelClass, so subclasses change only which model is searched.
 */
package vn.daltenor.op.querybuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import vn.daltenor.commons.IObjectTransformer;
import vn.daltenor.commons.query.Expression;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.ValueType;

public class LabValueCriteria extends FieldBasedCriteria {

  private static String CODE_PROPERTY = "code";
  private static String CONSTRAINT_PROPERTY_NAME = "medicalSession.id";
  private static String CONSTRAINT_PROPERTY_VALUE = "<parent>.id";

  /**
   * Maps schema value types to the property read from labValue and compared on the row, for
   * example Number to numberValue.
   */
  public static Map<ValueType, String> fieldNameMap = new HashMap<ValueType, String>();

  static {
    fieldNameMap.put(ValueType.Number, "numberValue");
    fieldNameMap.put(ValueType.String, "stringValue");
    fieldNameMap.put(ValueType.Enum, "enumValue");
  }

  /**
   * Shared by all instances and must be set through setSchemLookupSupport before toExpression
   * runs, since toExpression calls transform on it directly.
   */
  private static IObjectTransformer<String, MedicalValueSchema> schemLookupSupport = null;

  private String code;
  private BaseMedicalValue labValue;

  @Override
  public Expression toExpression(Context context) {
    // Built with the outer context first so the session constraint refers to the parent's alias,
    // not the fresh child alias created next.
    Expression constraintExpression = getConstraintExpression(context);

    Context childContext = new Context();
    childContext.generateNewAlias();

    Expression expression = null;

    MedicalValueSchema schema = schemLookupSupport.transform(this.code);

    // without a known schema the value is compared as a number
    String fieldName;
    if (schema != null) {
      fieldName = LabValueCriteria.fieldNameMap.get(schema.getType());
    }
    else {
      fieldName = "numberValue";
    }
    try {
      switch (getOperator()) {
        case eq:
          // Reads the getter named by fieldName on labValue reflectively; with fieldName
          // numberValue this is the value's numberValue property.
          Object value = PropertyUtils.getProperty(labValue, fieldName);
          System.out.println("lab value eq: " + fieldName + " value: "
              + value + " type" + (value == null ? null : value.getClass()));
          expression = Expression.eq(fieldName, value);
          break;
        case gt:
          expression = Expression.gt(fieldName, PropertyUtils.getProperty(labValue, fieldName));
          break;
        case ge:
          Object lowValue = PropertyUtils.getProperty(labValue, fieldName);
          System.out.println("Value type: " + (lowValue == null ? null : lowValue.getClass().getName()));
          expression = Expression.ge(fieldName, lowValue);
          break;
        case lt:
          expression = Expression.lt(fieldName, PropertyUtils.getProperty(labValue, fieldName));
          break;
        case le:
          expression = Expression.le(fieldName, PropertyUtils.getProperty(labValue, fieldName));
          break;
        case ne:
          expression = Expression.ne(fieldName, PropertyUtils.getProperty(labValue, fieldName));
          break;
        case like:
          // The value is passed as text because ilike takes a string pattern.
          expression = Expression.ilike(fieldName, PropertyUtils.getProperty(labValue, fieldName).toString());
          break;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // An operator with no case here, or a value that could not be read, gives no condition, and
    // the criterion is skipped as other criteria skip theirs.
    if (expression == null) {
      return null;
    }

    // Joins the value test with the session and code constraint, then roots the combined
    // expression at the child alias so its properties resolve against the subquery's rows.
    expression = expression.and(constraintExpression);
    expression.setRootAlias(childContext.getAliasName());

    return Expression.exists(getModelClass(), expression);
  }

  protected Class<?> getModelClass() {
    return LabValue.class;
  }

  /**
   * With an outer alias named p, this produces medicalSession.id = p.id and code = this.code.
   */
  protected Expression getConstraintExpression(Context context) {
    return Expression.eqProperty(CONSTRAINT_PROPERTY_NAME, CONSTRAINT_PROPERTY_VALUE.replace(
        "<parent>", context.getAliasName()))
        .and(Expression.eq(CODE_PROPERTY, this.code));
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public BaseMedicalValue getLabValue() {
    return labValue;
  }

  public void setLabValue(BaseMedicalValue labValue) {
    this.labValue = labValue;
  }

  @Override
  public void setFieldName(String fieldName) {
    super.setFieldName(fieldName);
  }

  public static void setSchemLookupSupport(IObjectTransformer<String, MedicalValueSchema> schemLookupSupport) {
    LabValueCriteria.schemLookupSupport = schemLookupSupport;
  }
  
  /**
   * Builds only the equality test for a given field, returning null when the property cannot be
   * read.
   */
  protected Expression equalOperator(String fieldName){
    try {
      return Expression.eq(fieldName, PropertyUtils.getProperty(labValue, fieldName));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

}
