package com.ibm.notes.typeahead.federatecontact.contribution;

import com.ibm.workplace.typeahead.ITypeaheadService2;

/**
 * The base class for {@link FederateContactLocalTypeaheadProvider} and 
 * {@link FederateContactRemoteTypeaheadProvider}.
 * 
 * 
 */
public abstract class FederateContactProvider implements ITypeaheadService2 {

	/**
	 * "|" is a regular expression metacharacter, which is why parseId escapes it before splitting.
	 */
	private static final String SERVICE_ID_SEPARATOR = "|"; //$NON-NLS-N$
	protected String serviceId = null;
	protected String serviceName = null;
	protected String userName = null;
	protected String pwd = null;
	protected String protocolTypeID = null;

	public String getServiceName() {
		// Never returns null. An unset name gives "".
		return (serviceName==null?"":serviceName); //$NON-NLS-N$
	}
	
	/**
	 * set the service ID. The ID will be broken to {@code serviceName}, {@code userName}, {@code pwd}, {@code protocolTypeID}
	 * 
	 * @param serviceId
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
		// serviceId must not be null, because split would throw.
		parseId(serviceId);
	}

	/**
	 * Break the Service ID to Service Name, User name, password and protocol type ID
	 * @param serviceId  Service ID
	 */
	private void parseId(String serviceId) {
		// For example, "svc|usr|pw|proto" gives serviceName "svc", userName "usr", pwd "pw" and
		// protocolTypeID "proto". Parts beyond the fourth are ignored. Missing parts leave the
		// field unchanged. split drops trailing empty parts, so "svc||" sets only serviceName.
		String[] arr = serviceId.split("\\"+SERVICE_ID_SEPARATOR);
		int index = 0;
		if (arr.length > 0) {
			this.serviceName = arr[index++];
		}
		if (arr.length > 1) {
			this.userName = arr[index++];
		}
		if (arr.length > 2) {
			this.pwd = arr[index++];
		}
		if (arr.length > 3) {
			this.protocolTypeID = arr[index++];
		}
	}
}
