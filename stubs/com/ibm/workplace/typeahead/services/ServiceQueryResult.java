/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.workplace.typeahead.services;

public class ServiceQueryResult {

	private final String result;
	private final Object data;

	public ServiceQueryResult(String result, Object data) {
		this.result = result;
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	public Object getData() {
		return data;
	}
}
