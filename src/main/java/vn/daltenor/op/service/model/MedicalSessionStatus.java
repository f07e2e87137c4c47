/*
 * The four states a MedicalSession's status field can hold.
 */
package vn.daltenor.op.service.model;

public enum MedicalSessionStatus {
	Active, Paused, Finished, Canceled
}
