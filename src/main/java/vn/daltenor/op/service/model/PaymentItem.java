/*
 * One charge in a Payment, with its type, status, paid time, reason and breakdown into sub-items.
 * New items start as NotPaid and generated. getSubItemsAsList renders the sub-items as indented
 * text lines.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.annotation.TransportationIgnored;

public class PaymentItem extends BasePaymentItem {
	private static final long serialVersionUID = 8409566317982002029L;
	private Payment payment;
	private PaymentType type;
	private boolean generated = true;
	/**
	 * Defaulting to NotPaid puts a new item into Payment.getCurrentCost and getTotalCost until the
	 * status changes.
	 */
	private PaymentStatus status = PaymentStatus.NotPaid;
	private List<PaymentSubItem> subItems = new ArrayList<PaymentSubItem>();

	private Date paidAt;
	private String reason;

	public PaymentStatus getStatus() {
		return status;
	}

	public void setStatus(PaymentStatus status) {
		this.status = status;
	}

	@TransportationIgnored
	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public PaymentType getType() {
		return type;
	}

	public void setType(PaymentType type) {
		this.type = type;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public List<PaymentSubItem> getSubItems() {
		return subItems;
	}

	public void setSubItems(List<PaymentSubItem> subItems) {
		this.subItems = subItems;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	public Date getPaidAt() {
		return paidAt;
	}

	public void setPaidAt(Date paidAt) {
		this.paidAt = paidAt;
	}

	@Deprecated
	public void setSubItemsAsList(String temp) {

	}

	/**
	 * Builds one line per sub-item: three spaces, the name, " x " plus the formatted quantity only
	 * when quantity exceeds 1, then the formatted money price in parentheses followed by đ. Lines
	 * are joined by a newline with none at the end; otherwise an empty string is returned.
	 */
	@TransportationIgnored
	public String getSubItemsAsList() {
		if (!ValidationUtil.isNullOrEmpty(this.getSubItems())) {
			String padding = "   ";
			String delim = "\n";

			StringBuilder sb = new StringBuilder();
			for (PaymentSubItem subItem : this.getSubItems()) {
				// Padding is always appended, so after the first sub-item the builder is non-empty
				// and each later line is preceded by the delimiter.
				if (sb.length() > 0)
					sb.append(delim);
				sb.append(padding);
				sb.append(subItem.getName());
				if (Float.compare(subItem.getQuantity(), 1) > 0) {
					sb.append(" x " + FormatUtil.formatQuantity(subItem.getQuantity()));
				}
				sb.append(" (");
				sb.append(FormatUtil.formatMoney(subItem.getPrice()));
				sb.append(" đ)");
			}

			return sb.toString();
		} else {
			return "";
		}
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
