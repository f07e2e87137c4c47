/*
 * Empty subclass of BaseMedicalValue that adds no members of its own.
 */
package vn.daltenor.op.service.model;

public class VitalSignal extends BaseMedicalValue {

}
