/*
 * Covers shared back-office operations: reference data and configuration lookups, content
 * templates, drug and medical value schema catalogues, remote connection and DICOM server control,
 * and barcode lookup. Both servers are controlled through start and stop pairs. The remote one has
 * a status getter and the DICOM one a current config getter. Remote clients are addressed by a
 * session context id string for disconnecting or banning.
 */
package vn.daltenor.op.service;

import java.util.Date;
import java.util.List;

import vn.daltenor.common.mocha.RemoteConfiguration;
import vn.daltenor.common.mocha.SessionConnectionInfo;
import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.service.model.ContentTemplate;
import vn.daltenor.op.service.model.DICOMConfig;
import vn.daltenor.op.service.model.DrugClass;
import vn.daltenor.op.service.model.DrugGenericMaterial;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.MedicalServiceCategory;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.RemoteConnectionServerStatus;
import vn.daltenor.rio.service.model.BaseModelObject;
import vn.daltenor.rio.service.model.NameValuePair;

public interface ICommonOPService {
	/**
	 * String keys, implicitly public static final like any interface field, and of the same String
	 * type that findReferenceData takes as its type argument.
	 */
	final String FAMILY_RELATIONSHIP = "familyRelationship";
	final String DRUG_CONTENT_UNIT = "drugContentItemUnit";
	final String DATA_TYPE_DRUG_USAGE_GUIDE = "drugUsageGuide";
	final String HISTORY_DISEAS_REF = "historyDiseasRef";
	final String RECENT_JOB = "recentJob";

	List<String> findReferenceData(String type, String query);
	void updateConfiguration(List<NameValuePair> configurations);
	List<String> 	getAllAddress();
	void removeRemoteAddress(String address);
	boolean isRemoteConnection();
	
	void addContentTemplate(ContentTemplate template);
	List<ContentTemplate> getContentTemplatesForCategory(MedicalServiceCategory category);
	ContentTemplate getContentTemplateByCode(String code);
	List<DrugClass> searchDrugClasses(String query);	
	List<DrugGenericMaterial> searchDrugGenericMaterials(String query);
	
	RemoteConfiguration getRemoteConfiguration();

	void updateRemoteConfiguration(RemoteConfiguration remoteConfiguration);

	Date getServerTime();
	
	RemoteConnectionServerStatus getRemoteConnectionServerStatus();
	void startRemoteConnectionServer();
	void stopRemoteConnectionServer();
	
	void startDICOMServer(String callingAETitle, int port);
	void stopDICOMServer();
	DICOMConfig getCurrentDICOMConfig();
	
	List<SessionConnectionInfo> getActiveRemoteConnections();
	void disconnectRemoteClient(String sessionContextId);
	void banRemoteClient(String sessionContextId, String reason);
	
	/**
	 * Returns the base model type, so a caller that needs a specific kind of object has to test
	 * and cast the result.
	 */
	BaseModelObject findObjectRelatedFromBarcode(String barcode);
	
	/**
	 * Paging here uses a start index and an amount, and the criterion is a single free-text
	 * String.
	 */
	PaginatedResult<DrugProduct> getDrugProduct(String criterial, int startIndex, int amount);
	void deteleDrugProduct(int id);
	PaginatedResult<MedicalValueSchema> getMedicalValueSchema(String query, int startIndex, int amount);
	void deleteMedicalValueSchema(int id);
	
	void deleteContentTemplates(List<Integer> ids);
	
	List<String> getAllUsage();
	List<String> findPlaces(String query);
	
	/**
	 * Configurations travel as NameValuePair lists both here and in updateConfiguration, while
	 * getConfiguration reads one value by name and key.
	 */
	List<NameValuePair> getAllConfigurations();
	String getConfiguration(String name, String key);
}
