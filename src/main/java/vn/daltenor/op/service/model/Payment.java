/*
 * Groups the payment items of one medical session and derives four sums from their statuses and
 * prices, where negative prices act as discounts. None of the sums is stored, so the deprecated
 * setters ignore their argument.
 */
package vn.daltenor.op.service.model;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.commons.data.annotation.Persisted;
import vn.daltenor.rio.service.model.BaseModelObject;

public class Payment extends BaseModelObject {
	
	

	private MedicalSession medicalSession;
	/**
	 * Starts empty; each sum getter loops over it, so setting it to null makes them throw
	 * NullPointerException.
	 */
	private List<PaymentItem> items = new ArrayList<PaymentItem>();

	/**
	 * Counts both Paid and NotPaid items and skips Free ones. Example: NotPaid 100, NotPaid -20,
	 * Paid 50 and Free 30 give total 130, paid 50, current 80 and discount 20.
	 */
	public float getTotalCost() {
		float totalCost = 0f;
		for (PaymentItem item : this.getItems()) {
			if(item.getStatus() != PaymentStatus.Free) {
				totalCost += item.getPrice();
			}
		}
		return totalCost;
	}

	@Deprecated
	public void setTotalCost(float temp) {
	}
	
	public float getPaidCost() {
		float paidCost = 0f;
		for (PaymentItem item : this.getItems()) {
			if(item.getStatus() == PaymentStatus.Paid) {
				paidCost += item.getPrice();
			}
		}
		return paidCost;
	}

	@Deprecated
	public void setPaidCost(float temp) {
	}
	
	/**
	 * 
	 * new added item + discount, not including previous paid items
	 */
	public float getCurrentCost() {
		float currentCost = 0f;
		for (PaymentItem item : this.getItems()) {
			if(item.getStatus() == PaymentStatus.NotPaid) {
				currentCost += item.getPrice();
			}
		}
		return currentCost;
	}

	@Deprecated
	public void setCurrentCost(float temp) {
	}
	
	/**
	 * 
	 * new added discount, not including previous paid items
	 */
	public float getCurrentDiscount() {
		// Sums the absolute values of negative NotPaid prices, giving a positive figure that
		// getCurrentCost already includes with its minus sign.
		float currentDiscount = 0f;
		for (PaymentItem item : this.getItems()) {
			if(item.getStatus() == PaymentStatus.NotPaid && item.getPrice() < 0) {
				currentDiscount += Math.abs(item.getPrice());
			}
		}
		return currentDiscount;
	}

	@Deprecated
	public void setCurrentDiscount(float temp) {
	}

	@Persisted
	public MedicalSession getMedicalSession() {
		return medicalSession;
	}

	public void setMedicalSession(MedicalSession medicalSession) {
		this.medicalSession = medicalSession;
	}

	public List<PaymentItem> getItems() {
		return items;
	}

	public void setItems(List<PaymentItem> items) {
		this.items = items;
	}
}
