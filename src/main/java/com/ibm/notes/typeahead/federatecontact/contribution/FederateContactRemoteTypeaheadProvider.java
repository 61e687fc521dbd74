/*
 * Answers typeahead searches by querying a delegate through the shared data provider's
 * getRemoteData, using the account fields parsed by setServiceId. When online it uses the
 * protocol's external delegate, and otherwise the offline provider. Each query also refreshes the
 * cache that the local provider reads.
 */
package com.ibm.notes.typeahead.federatecontact.contribution;

import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * The federate contact Remote Type-ahead provider implementation
 * 
 * 
 */
public class FederateContactRemoteTypeaheadProvider extends FederateContactProvider {


	/* (non-Javadoc)
	 * @see com.ibm.workplace.typeahead.ITypeaheadService#search(java.lang.String, int, java.lang.String)
	 */
	public ServiceQueryResult[] search(String text, int maxRecords, String type) {
		// Each call replaces the cached entry for this account, protocol and online state, even
		// with null, so later local searches see only the latest remote result.
		return FederateContactTypeaheadDataProvider.getInstance().getRemoteData(serviceName, userName, pwd, protocolTypeID, text, maxRecords, type);
	}

	/* (non-Javadoc)
	 * @see com.ibm.workplace.typeahead.ITypeaheadService#search(java.lang.String, int, java.lang.String, com.ibm.workplace.typeahead.ui.TypeaheadOptions)
	 */
	public ServiceQueryResult[] search(String text, int maxRecords, String type, TypeaheadOptions options) {
		// The options overload returns null instead of querying, so no cache refresh happens
		// through it.
		return null;
	}

}
