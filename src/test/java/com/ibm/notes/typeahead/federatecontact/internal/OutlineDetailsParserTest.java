/*
 * Checks that OutlineDetailsParser leaves an absent key at its default: with only AccName, the
 * protocol is null and offline is false; with no AccName, the name is null while the other two
 * keys still parse.
 */
package com.ibm.notes.typeahead.federatecontact.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OutlineDetailsParserTest {

	@Test
	void missingKeyGivesNullOrFalse() {
		OutlineDetailsParser noProtocol = new OutlineDetailsParser("AccName=Work");
		assertEquals("Work", noProtocol.getAccName());
		assertNull(noProtocol.getProtocolID());
		assertFalse(noProtocol.isSupportsOffline());

		OutlineDetailsParser noName = new OutlineDetailsParser("ProtocolID=LDAP;SupportsOffline=true");
		assertNull(noName.getAccName());
		assertEquals("LDAP", noName.getProtocolID());
		assertTrue(noName.isSupportsOffline());
	}
}
