/*
 * Answers typeahead searches from the cache only. The three-argument search passes the account
 * fields that the base class's setServiceId parsed to the shared data provider's getLocalData.
 * That method filters whatever the last remote search cached under the same account, protocol and
 * online state.
 */
package com.ibm.notes.typeahead.federatecontact.contribution;

import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * The federate contact Local Type-ahead provider implementation
 * 
 * 
 */
public class FederateContactLocalTypeaheadProvider extends FederateContactProvider {

	/* (non-Javadoc)
	 * @see com.ibm.workplace.typeahead.ITypeaheadService#search(java.lang.String, int, java.lang.String)
	 */
	public ServiceQueryResult[] search(String text, int maxRecords, String type) {
		// This never queries a delegate: if nothing is cached yet, or nothing matches, the result
		// is an empty array rather than null.
		return FederateContactTypeaheadDataProvider.getInstance().getLocalData(serviceName, userName, pwd, protocolTypeID, text, maxRecords, type);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.workplace.typeahead.ITypeaheadService#search(java.lang.String, int, java.lang.String, com.ibm.workplace.typeahead.ui.TypeaheadOptions)
	 */
	public ServiceQueryResult[] search(String text, int maxRecords, String type, TypeaheadOptions options) {
		// The options overload returns null, unlike the other search, which always returns an
		// array.
		return null;
	}

}
