/*
 * Payment handling per medical session: generating items, marking items paid or free in bulk by id
 * list, editing extra items by name, and statistics over a date range filtered by type, group and
 * user.
 */
package vn.daltenor.op.service;

import java.util.Date;
import java.util.List;

import vn.daltenor.op.payment.PaymentStatResult;
import vn.daltenor.op.service.model.Payment;
import vn.daltenor.op.service.model.PaymentItem;
import vn.daltenor.op.service.model.PaymentType;

public interface IPaymentService {
	final String DISCOUNT_EXTRA_ITEM_NAME = "Gi\u1ea3m gi\u00e1";
	
	List<String> getDistinctExtraItemNames();
	void generateForMedicalSessionId(int medicalSessionId);
	void deletePaymentItem(int id);
	void pay(List<Integer> ids);
	void free(List<Integer> ids);
	void freeWithReason(int id, String reason);
	void removeFree(List<Integer> ids);

	PaymentItem getExtraPaymentItemByName(int paymentId, String name);
	void updateExtraPaymentItem(int id, PaymentItem paymentItem);
	Payment getPaymentByMedicalSessionId(int medicalSessionId);
	PaymentStatResult doPaymentStat(Date fromDate, Date toDate, PaymentType type, int groupId, int userId);
	void delete(int paymentId);
}
