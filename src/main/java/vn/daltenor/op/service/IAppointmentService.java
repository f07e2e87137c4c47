/*
 * Declares appointment scheduling per user: listing over a date range, create, update, delete and
 * fetch by int id, plus slot calculations that take a date, a user and a duration.
 * createFollowUpAppointment starts from an existing Appointment and a target user id.
 */
package vn.daltenor.op.service;

import java.util.Date;
import java.util.List;

import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.service.model.Appointment;
import vn.daltenor.op.service.model.AppointmentType;

public interface IAppointmentService {
	List<Appointment> getAppointmentsForUser(int userId, Date date, Date endDate);
	Appointment createAppointment(Appointment appointment);
	Appointment createFollowUpAppointment(Appointment currentAppointment, int toUserId);
	Appointment updateAppointment(Appointment appointment);
	void deleteAppointment(int appointmentId);
	int calculateIndex(Date date, int userId, int duration);
	Appointment getAppointmentAroundTime(Date date, int userId, int hour, int minute);
	Appointment getAppointmentById(int appointmentId);
	/**
	 * The start hour and minute come as separate ints, and the result is an int rather than a
	 * Date.
	 */
	int getSoonestTimeForAppointment(Date date, int doctorId, int duration, int startHour, int startMinute);
	PaginatedResult<Appointment> searchFollowupAppointment(Date fromDate, Date toDate, int userId, AppointmentType type, int firstResult, int maxResults);
}
