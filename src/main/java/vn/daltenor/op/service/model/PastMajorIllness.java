/*
 * Adds nothing to Illness; only the type sets it apart.
 */
package vn.daltenor.op.service.model;

public class PastMajorIllness extends Illness {

}
