/*
 * BaseValueRelated bound to Prescription, adding nothing beyond that type argument.
 */
package vn.daltenor.op.service.model;

public class PrescriptionValueRelated extends BaseValueRelated<Prescription> {

}
