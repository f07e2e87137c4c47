/*
 * Lists the three kinds of appointment: normal, follow-up and result review.
 */
package vn.daltenor.op.service.model;

public enum AppointmentType {
	Normal, FollowUp, ResultReview;
}
