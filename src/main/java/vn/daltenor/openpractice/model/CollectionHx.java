/*
 * Kinds of medical-history collection, plus an Unspecified value.
 */
package vn.daltenor.openpractice.model;

public enum CollectionHx {
  PastMajorIllnesses,
  PastSurgeryOperation,
  FamilyMemberIllnesses,
  CurrentIllnesses,
  Unspecified
}
