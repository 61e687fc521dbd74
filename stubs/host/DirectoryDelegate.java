/*
 * Host stand-in: the directory delegate of the client's directory servers. Contributed in
 * stubs/plugin.xml as the external delegate of the protocol LDAP, and, with the data "offline",
 * as the "notescontacts" offline provider, which answers from the client's local copy.
 */
package host;

import com.ibm.notes.typeahead.federatecontact.external.ITypeaheadDelegate;
import com.ibm.notes.typeahead.federatecontact.external.SearchEntry;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

public class DirectoryDelegate implements ITypeaheadDelegate, IExecutableExtension {

	private static final Map<String, Directory> DIRECTORIES = new ConcurrentHashMap<String, Directory>();

	private boolean offline = false;

	/**
	 * Sets up the directory server of the account, with the login that it accepts.
	 */
	public static void directory(String account, String userName, String password) {
		DIRECTORIES.put(account, new Directory(userName, password));
	}

	/**
	 * Adds a person to the account's directory.
	 * 
	 * @return false when the account has no directory
	 */
	public static boolean contact(String account, String address, String displayId) {
		Directory directory = DIRECTORIES.get(account);
		if (directory != null) {
			IPerson person = () -> displayId;
			directory.persons.add(new ServiceQueryResult(address, person));
		}
		return directory != null;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		offline = "offline".equals(data);
	}

	/**
	 * @return the persons of the entry's account, or none when the login is not the directory's;
	 *         the offline provider needs no login
	 */
	public ServiceQueryResult[] search(SearchEntry entry) {
		Directory directory = DIRECTORIES.get(entry.getAccountName());
		if (directory == null || !offline && !(directory.userName.equals(entry.getUserName()) && directory.password.equals(entry.getPassWd()))) {
			return new ServiceQueryResult[0];
		}
		return directory.persons.toArray(new ServiceQueryResult[0]);
	}

	private static class Directory {

		private final String userName;
		private final String password;
		private final List<ServiceQueryResult> persons = new CopyOnWriteArrayList<ServiceQueryResult>();

		private Directory(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
	}
}
