/*
 * Maintains prices: a session-level price returned as a float, per-item prices for medical values
 * and drugs with update and delete by id, and paged raw item listings searched by keyword.
 */
package vn.daltenor.op.service;

import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.payment.DrugProductRawItem;
import vn.daltenor.op.payment.MedicalValueSchemRawItem;
import vn.daltenor.op.service.model.BaseMedicalValuePrice;
import vn.daltenor.op.service.model.DrugPrice;
import vn.daltenor.op.service.model.MedicalSessionPrice;

public interface IPaymentPriceService {
	/**
	 * Returns a float, as does getMedicalSessionPrice, so prices are not held as exact decimals.
	 */
	float updateMedicalSessionPrice(MedicalSessionPrice medicalSessionPrice);
	float getMedicalSessionPrice();
	
	void updateMedicalValuePrice(BaseMedicalValuePrice priceItem);
	void deleteMedicalValuePrice(int id);
	
	void updateDrugPrice(DrugPrice priceItem);
	void deleteDrugPrice(int id);
	
	PaginatedResult<DrugProductRawItem> getDrugProductRawItems(String keyword, int firstResult, int maxResults);

	PaginatedResult<MedicalValueSchemRawItem> getMedicalValueSchemaRawItems(String keyword, int firstResult, int maxResults);
}
