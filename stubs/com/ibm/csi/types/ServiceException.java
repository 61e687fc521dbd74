/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi.types;

public class ServiceException extends Exception {
}
