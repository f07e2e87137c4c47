/*
 * An Illness subtype with no members of its own.
 */
package vn.daltenor.op.service.model;

public class FamilyMemberIllness extends Illness {

}
