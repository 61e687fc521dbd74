/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.workplace.typeahead;

import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * A type-ahead service, contributed to com.ibm.rcp.pim.typeahead.directorySearchService.
 */
public interface ITypeaheadService2 {

	public ServiceQueryResult[] search(String text, int maxRecords, String type);

	public ServiceQueryResult[] search(String text, int maxRecords, String type, TypeaheadOptions options);

	public void setServiceId(String serviceId);

	public String getServiceName();
}
