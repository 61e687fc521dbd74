/*
 * Declares a single search operation turning a SearchEntry into ServiceQueryResult results.
 */
package com.ibm.notes.typeahead.federatecontact.external;

import com.ibm.workplace.typeahead.services.ServiceQueryResult;

public interface ITypeaheadDelegate {
	
	public ServiceQueryResult[] search(SearchEntry entry);

}
