/*
 * Pairs an entry version string with the AddonInstallation it belongs to, on top of the inherited
 * coded-object fields; both are plain get/set properties with no checks.
 */
package vn.daltenor.op.service.model;

import vn.daltenor.rio.service.model.BaseCodedModelObject;

public class AddonEntyInstallation extends BaseCodedModelObject {

	String entryVersion;
	AddonInstallation addonInstallation;

	public String getEntryVersion() {
		return entryVersion;
	}

	public void setEntryVersion(String entryVersion) {
		this.entryVersion = entryVersion;
	}

	public AddonInstallation getAddonInstallation() {
		return addonInstallation;
	}

	public void setAddonInstallation(AddonInstallation addonInstallation) {
		this.addonInstallation = addonInstallation;
	}

}
