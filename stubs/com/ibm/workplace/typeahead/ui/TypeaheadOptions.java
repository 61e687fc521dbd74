/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.workplace.typeahead.ui;

public class TypeaheadOptions {
}
