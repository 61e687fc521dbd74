package com.ibm.notes.typeahead.federatecontact.internal.util;

import com.ibm.notes.typeahead.federatecontact.UIPlugin;

import java.util.logging.Logger;

/**
 * Gives the logger of this plug-in
 */
public class LogUtil {

	private static final Logger LOGGER = Logger.getLogger(UIPlugin.PLUGIN_ID);

	/**
	 * @return the plug-in's logger, named by {@link UIPlugin#PLUGIN_ID}
	 */
	public static Logger getLogger() {
		return LOGGER;
	}
}
