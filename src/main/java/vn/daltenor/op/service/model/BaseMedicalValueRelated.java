/*
 * Fixes BaseValueRelated's related item type to BaseMedicalValue and adds nothing else.
 */
package vn.daltenor.op.service.model;

public class BaseMedicalValueRelated extends BaseValueRelated<BaseMedicalValue> {

}
