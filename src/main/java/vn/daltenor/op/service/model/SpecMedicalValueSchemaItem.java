/*
 * A BaseMedicalValue with no fields or behaviour of its own.
 */
package vn.daltenor.op.service.model;

public class SpecMedicalValueSchemaItem extends BaseMedicalValue {

}
