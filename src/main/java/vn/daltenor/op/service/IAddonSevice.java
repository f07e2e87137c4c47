/*
 * Declares add-on operations: paged lookup by name, extra session report specifications, and
 * update, install check and uninstall, each keyed by a name or id and, for two of them, a URL.
 */
package vn.daltenor.op.service;

import java.util.List;

import vn.daltenor.commons.data.PaginatedResult;
import vn.daltenor.op.service.model.AddOn;
import vn.daltenor.op.service.model.ReportSpecification;

public interface IAddonSevice {
	PaginatedResult<AddOn> getAddOns(String name, int limit, int offset);
	List<ReportSpecification> getExtraSessionReports();
	AddOn update(String addOnId, String url);
	boolean isInstalled(String name);
	boolean uninstallAddon(String name, String url);
}
