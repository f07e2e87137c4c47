/*
 * Adds nothing to PaymentPrice; only its type sets it apart.
 */
package vn.daltenor.op.service.model;

public class MedicalSessionPrice extends PaymentPrice {

}
