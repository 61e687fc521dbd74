/*
 * Drives the plug-in through Launcher commands and preference events, then checks the service
 * names and search hits that the Launcher prints. startClient builds the shared client: accounts,
 * directory logins and contacts, and a Contacts outline with entries the plug-in must pass over.
 * Later tests rely on what earlier ones leave behind: the setting from test 2, the search cache
 * from test 5, the Home password from test 8 and the accounts from test 9.
 */
package com.ibm.notes.typeahead.federatecontact;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.csi.types.OutlineEntry;
import com.ibm.csi.types.OutlineEntryType;
import com.ibm.notes.typeahead.federatecontact.external.ContributionData;
import com.ibm.notes.typeahead.federatecontact.external.ExTypeaheadExtensionManager;
import com.ibm.rcp.csiviews.util.CSIDelegateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import host.Launcher;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;

/**
 * Runs the plug-in as the host stand-in starts it. The framework starts once, and the plug-in reads
 * the Contacts outline once, so the tests run in order on one client.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FederateContactTest {

	/**
	 * Offline-capable, so test 9 keeps its services when the client goes offline.
	 */
	private static final String WORK = "AccName=Work;ProtocolID=LDAP;SupportsOffline=true";
	/**
	 * With no SupportsOffline key the parser gives false, so this account drops out while offline.
	 */
	private static final String HOME = "AccName=Home;ProtocolID=LDAP";
	/**
	 * Local services come first, then remote ones, each sorted by name, as the Launcher lists
	 * them.
	 */
	private static final String SERVICES = "services: Home local, Work local, Home remote, Work remote";

	@BeforeAll
	static void startClient() throws Exception {
		Launcher.start();
		// Home's account login (bob, wrong) differs from the one its directory accepts (bob,
		// right), so Home remote finds nothing until test 8 replaces the account. Only Work and
		// Home should become services: Mine has protocol MyNotesContacts and Old is unchecked.
		run("account Work alice secret", "account Home bob wrong", "directory Work alice secret", "directory Home bob right",
				"contact Work john@work.example John Smith", "contact Work jane@work.example Jane Doe",
				"contact Work ann@work.example Lee, Ann (Sales)/Acme.Corp@HQ\\Dept", "contact Home joe@home.example Joe Bloggs",
				"folder", "entry " + WORK + " checked", "entry " + HOME + " checked", "entry AccName=Mine;ProtocolID=MyNotesContacts checked",
				"entry AccName=Old;ProtocolID=LDAP unchecked");
		// The design delegate returns the same root on each call, so adding to this list changes
		// the outline that startup reads in test 2.
		List<OutlineEntry> folders = CSIDelegateUtil.getDesignDelegate(CSIDelegateUtil.CONTACTS_URL).getOutlineDesign(null, null)
				.getRootOutlineEntry().getChildren();
		// a folder tree whose first entry is not the Java view action
		OutlineEntry folder = new OutlineEntry(OutlineEntryType.FOLDER_TREE, null, false);
		folder.getChildren().add(new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, "AccName=NoAction;ProtocolID=LDAP", true));
		folder.getChildren().add(new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, "AccName=NoAction2;ProtocolID=LDAP", true));
		folders.add(folder);
		// an entry of the root that is not a folder tree
		OutlineEntry other = new OutlineEntry(OutlineEntryType.JAVA_VIEW_ACTION, null, false);
		// The first child is a Java view action, so only the root entry's own type keeps NoFolder
		// out.
		other.getChildren().add(new OutlineEntry(OutlineEntryType.JAVA_VIEW_ACTION, null, false));
		other.getChildren().add(new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, "AccName=NoFolder;ProtocolID=LDAP", true));
		folders.add(other);
	}

	@AfterAll
	static void stopClient() throws Exception {
		Launcher.stop();
	}

	@Test
	@Order(1)
	void settingOtherThanOneRegistersNothing() throws Exception {
		// Only the value 1 enables federation; with "true", neither startup nor an account event
		// registers anything.
		run("setting CONTACT_FEDERATION true");
		assertEquals("services: none", Launcher.run("startup"));
		assertEquals("services: none", Launcher.run("add " + HOME));
	}

	@Test
	@Order(2)
	void startupRegistersRemoteAndLocalServiceOfEachEnabledAccountOnly() throws Exception {
		run("setting CONTACT_FEDERATION 1");
		// left out: the unchecked entry, MyNotesContacts, and the entries of the folder without the
		// Java view action and of the root entry that is not a folder tree
		assertEquals(SERVICES, Launcher.run("startup"));
	}

	@Test
	@Order(3)
	void accountChangesChangeServices() throws Exception {
		String extra = "AccName=Extra;ProtocolID=LDAP";
		// The full list would be Extra local, Home local, Work local, Extra remote, Home remote,
		// Work remote; the check covers the part up to Extra's remote service.
		assertTrue(Launcher.run("add " + extra).contains("Extra local, Home local, Work local, Extra remote"));
		// Unchecking drops both of Extra's services, which restores the list from startup.
		assertEquals(SERVICES, Launcher.run("uncheck " + extra));
		assertTrue(Launcher.run("check " + extra).contains("Extra remote"));
		assertEquals(SERVICES, Launcher.run("remove " + extra));
	}

	@Test
	@Order(4)
	void listenerTakesOnlyAccountChangesOfContactAccounts() throws Exception {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		OutlineEntry taken = new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, "AccName=Taken;ProtocolID=LDAP", true);
		// Each name differs from Internet Calendar Account@notescontacts: the first lacks the
		// suffix, the second has another account word and the third has another suffix.
		for (String property : new String[] { "Internet Calendar Account", "Other Account@notescontacts", "Internet Calendar Account@contacts" }) {
			store.firePropertyChangeEvent(property, null, taken);
		}
		// This is the right property, but the account is a MyNotesContacts one, which is skipped
		// as it is at startup.
		store.firePropertyChangeEvent("Internet Calendar Account@notescontacts", null,
				new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, "AccName=Mine2;ProtocolID=MyNotesContacts", true));
		assertEquals(SERVICES, Launcher.run("services"));

		// The property name is matched without regard to case.
		store.firePropertyChangeEvent("INTERNET calendar account@NotesContacts", null, taken);
		assertTrue(Launcher.run("services").contains("Taken remote"));
		assertEquals(SERVICES, Launcher.run("remove AccName=Taken;ProtocolID=LDAP"));
	}

	@Test
	@Order(5)
	void remoteSearchAsksDelegateWithAccountLogin() throws Exception {
		// "jo" starts the word John but no word of Jane Doe or Lee, Ann; Joe Bloggs is in Home's
		// directory, whose login does not match, so Home remote gives nothing.
		String out = Launcher.run("search jo");
		assertEquals(List.of("john@work.example John Smith"), results(out, "Work remote"));
		assertEquals(List.of(), results(out, "Home remote"));
	}

	@Test
	@Order(6)
	void localSearchAnswersFromRemoteSearchCache() throws Exception {
		// The Launcher searches local services before remote ones, so Work local answers from what
		// the remote search in test 5 left behind, and this test must run after that one.
		assertEquals(List.of("jane@work.example Jane Doe"), results(Launcher.run("search ja"), "Work local"));
	}

	@Test
	@Order(7)
	void searchMatchesStartOfAnyWordOfDisplayId() throws Exception {
		// Each query starts a different word of the display id once it is broken at the comma,
		// space, parentheses, slash, dot, @ and backslash, and case is ignored; the query doubles
		// as the failure message.
		for (String text : new String[] { "LEE", "ann", "sales", "acme", "corp", "hq", "dept" }) {
			assertEquals(List.of("ann@work.example Lee, Ann (Sales)/Acme.Corp@HQ\\Dept"), results(Launcher.run("search " + text), "Work remote"), text);
		}
		// "ohn" lies inside John, not at the start of a word.
		assertEquals(List.of(), results(Launcher.run("search ohn"), "Work remote"));
		// "example" occurs only in the addresses, which the search does not match.
		assertEquals(List.of(), results(Launcher.run("search example"), "Work remote"));
	}

	@Test
	@Order(8)
	void addingSameContributionKeepsItAndNewPasswordReplacesIt() throws Exception {
		OutlineEntry work = new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, WORK, true);
		IConfigurationElement[] before = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.rcp.pim.typeahead.directorySearchService");
		assertTrue(ExTypeaheadExtensionManager.getInstance().addExTypeaheadContribution(work));
		// The extension registry gains no second contribution for Work.
		assertArrayEquals(before, Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.rcp.pim.typeahead.directorySearchService"));
		ContributionData a = new ContributionData(), b = new ContributionData();
		for (ContributionData cd : new ContributionData[] { a, b }) {
			cd.setAccountName("Work");
			cd.setPwd("secret".toCharArray());
		}
		// Two ContributionData with the same account name and password are equal and hash alike,
		// so the set keeps one of them.
		assertEquals(1, new HashSet<ContributionData>(List.of(a, b)).size());

		// Home's account now has the password its directory accepts; adding Home again replaces
		// its contribution, so Home remote finds Joe.
		run("account Home bob right", "add " + HOME);
		assertEquals(List.of("joe@home.example Joe Bloggs"), results(Launcher.run("search joe"), "Home remote"));
	}

	@Test
	@Order(9)
	void offlineKeepsOfflineAccountsAndSearchesOfflineProvider() throws Exception {
		// no external delegate serves NSF, so only the offline provider answers for it
		run("directory Cache carol pw", "contact Cache cy@cache.example Cy Young", "add AccName=Cache;ProtocolID=NSF;SupportsOffline=true");
		assertEquals(List.of(), results(Launcher.run("search cy"), "Cache remote"));

		// Home, whose details lack SupportsOffline=true, drops out; Work and Cache stay.
		assertEquals("offline; services: Cache local, Work local, Cache remote, Work remote", Launcher.run("offline"));
		// No account named Cache exists, but the offline provider searches without a login.
		assertEquals(List.of("cy@cache.example Cy Young"), results(Launcher.run("search cy"), "Cache remote"));

		// accounts that are not offline-capable, added or removed while offline, are so once online
		run("add AccName=Away;ProtocolID=LDAP", "remove " + HOME);
		assertEquals("online; services: Away local, Cache local, Work local, Away remote, Cache remote, Work remote", Launcher.run("online"));
	}

	@Test
	@Order(10)
	void stoppedPluginNoLongerListens() throws Exception {
		Bundle bundle = UIPlugin.getDefault().getBundle();
		bundle.stop();
		// started again, without startup(): only a listener that the stop left behind takes the change
		bundle.start();
		// The expected list is the one that test 9 left, without Late.
		assertEquals("services: Away local, Cache local, Work local, Away remote, Cache remote, Work remote", Launcher.run("add AccName=Late;ProtocolID=LDAP"));
	}

	/**
	 * The output of each command is discarded, so only an exception fails the caller.
	 */
	private static void run(String... commands) throws Exception {
		for (String command : commands) {
			Launcher.run(command);
		}
	}

	/**
	 * @return the results that a search printed under the service
	 */
	private static List<String> results(String searchOutput, String service) {
		List<String> results = new ArrayList<String>();
		String[] lines = searchOutput.split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals(service + ":")) {
				while (++i < lines.length && lines[i].startsWith("  ")) {
					results.add(lines[i].trim());
				}
			}
		}
		return results;
	}
}
