/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.workplace.typeahead.people;

public interface IPerson {

	public String getDisplayId();
}
