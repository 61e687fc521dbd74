/*
 * Host stand-in: starts the real OSGi framework and extension registry with the host stand-in
 * bundle (stubs/) and the plug-in bundle (the project root), then does what the mail client would
 * do, one command a line from standard input: its settings, accounts, directories, Contacts
 * outline, account-change events, offline switch and type-ahead field. Run from the project root.
 */
package host;

import com.ibm.csi.types.OutlineEntry;
import com.ibm.csi.types.OutlineEntryType;
import com.ibm.notes.typeahead.federatecontact.UIPlugin;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.csiviews.util.CSIDelegateUtil;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelperFactory;
import com.ibm.rcp.offline.api.service.OfflineManager;
import com.ibm.workplace.typeahead.IDynamicContributorStartup;
import com.ibm.workplace.typeahead.ITypeaheadService2;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.internal.util.PrefUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Launcher {

	private static final String DESKTOP_SETS = "com.ibm.notes.desktopsets";
	private static final String ACCOUNT_CHANGE = "Internet Calendar Account@notescontacts";
	private static final String SERVICES_POINT = "com.ibm.rcp.pim.typeahead.directorySearchService";

	/** The workbench preference store, on which the client fires its account changes */
	private static final PreferenceStore PREFERENCES = new PreferenceStore();

	private static Path storage;
	private static Framework framework;
	private static Bundle plugin;
	private static OutlineEntry folder;

	public static void main(String[] args) throws Exception {
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			if (!line.isBlank()) {
				try {
					System.out.println(run(line));
				} catch (Exception e) {
					System.out.println("failed: " + e);
				}
			}
		}
		stop();
		System.out.println("stopped");
	}

	/**
	 * Starts the framework and the registry, the host stand-in bundle and the plug-in bundle.
	 */
	public static void start() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		storage = Files.createTempDirectory("osgi");
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		config.put("osgi.parentClassloader", "fwk");
		config.put("eclipse.registry.nulltoken", "true");
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
				"org.eclipse.core.runtime,org.eclipse.core.runtime.jobs,org.eclipse.jface.util,org.eclipse.ui,org.eclipse.ui.plugin");
		framework = ServiceLoader.load(FrameworkFactory.class, Launcher.class.getClassLoader()).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.installBundle(location(IProgressMonitor.class));
		Bundle registry = context.installBundle(location(IExtensionRegistry.class));
		Bundle host = context.installBundle("reference:" + new File("stubs").getAbsoluteFile().toURI());
		plugin = context.installBundle("reference:" + new File(".").getAbsoluteFile().toURI());
		PrefUtil.setUICallback(new PrefUtil.ICallback() {

			public IPreferenceStore getPreferenceStore() {
				return PREFERENCES;
			}

			// Saves nothing, so preference values on PREFERENCES live only in memory, whereas the
			// Eclipse workbench's own callback writes its preference store out.
			public void savePreferences() {
			}
		});
		registry.start();
		host.start();
		plugin.start();
	}

	/**
	 * Stops the plug-in bundle, then the framework.
	 */
	public static void stop() throws Exception {
		plugin.stop();
		framework.stop();
		framework.waitForStop(10000);
		try (Stream<Path> files = Files.walk(storage)) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Does one command, and says what it did.
	 */
	public static String run(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 4);
		String rest = line.trim().substring(words[0].length()).trim();
		switch (words[0]) {
		case "setting":
			new ManagedSettingsScope().getNode(DESKTOP_SETS).put(words[1], words[2]);
			return "setting " + words[1] + " = " + words[2];
		case "account":
			AccountsManagerFactory.getAccountsManager().addAccount(new Account(words[1], words[2], words[3].toCharArray()));
			return "account " + words[1] + " of " + words[2];
		case "directory":
			DirectoryDelegate.directory(words[1], words[2], words[3]);
			return "directory of " + words[1] + " accepts " + words[2];
		case "contact":
			return DirectoryDelegate.contact(words[1], words[2], words[3]) ? "contact " + words[3] + " in " + words[1] : "no directory of " + words[1];
		case "folder":
			folder = new OutlineEntry(OutlineEntryType.FOLDER_TREE, null, false);
			folder.getChildren().add(new OutlineEntry(OutlineEntryType.JAVA_VIEW_ACTION, null, false));
			CSIDelegateUtil.getDesignDelegate(CSIDelegateUtil.CONTACTS_URL).getOutlineDesign(null, null).getRootOutlineEntry().getChildren().add(folder);
			return "folder tree added";
		case "entry":
			folder.getChildren().add(new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, words[1], "checked".equals(words[2])));
			return "entry " + words[1] + " " + words[2];
		case "startup":
			((IDynamicContributorStartup) UIPlugin.getDefault()).startup();
			return services();
		case "add":
			return fire(null, account(rest, true));
		case "remove":
			return fire(account(rest, true), null);
		case "check":
			return fire(account(rest, false), account(rest, true));
		case "uncheck":
			return fire(account(rest, true), account(rest, false));
		case "offline":
		case "online":
			boolean switched = ((OfflineManager) IOfflineServiceHelperFactory.INSTANCE).setOffline(words[0].equals("offline"));
			return (switched ? "" : "already ") + words[0] + "; " + services();
		case "services":
			return services();
		case "search":
			return search(rest);
		default:
			return "unknown command: " + words[0];
		}
	}

	private static String location(Class<?> clazz) {
		return "reference:" + clazz.getProtectionDomain().getCodeSource().getLocation();
	}

	private static OutlineEntry account(String details, boolean checked) {
		return new OutlineEntry(OutlineEntryType.CHECKED_ENTRY, details, checked);
	}

	private static String fire(OutlineEntry oldEntry, OutlineEntry newEntry) {
		PREFERENCES.firePropertyChangeEvent(ACCOUNT_CHANGE, oldEntry, newEntry);
		return services();
	}

	/**
	 * @return the registered type-ahead services, local ones first
	 */
	private static List<IConfigurationElement> registeredServices() {
		List<IConfigurationElement> services = new ArrayList<IConfigurationElement>(
				Arrays.asList(Platform.getExtensionRegistry().getConfigurationElementsFor(SERVICES_POINT)));
		services.sort(Comparator.comparing((IConfigurationElement e) -> e.getAttribute("remote")).thenComparing(e -> e.getAttribute("name")));
		return services;
	}

	private static String name(IConfigurationElement service) {
		return service.getAttribute("name") + ("true".equals(service.getAttribute("remote")) ? " remote" : " local");
	}

	private static String services() {
		List<String> names = new ArrayList<String>();
		for (IConfigurationElement service : registeredServices()) {
			names.add(name(service));
		}
		return "services: " + (names.isEmpty() ? "none" : String.join(", ", names));
	}

	/**
	 * What the client's type-ahead field does: every registered service is created, given its id
	 * and searched.
	 */
	private static String search(String text) throws Exception {
		StringBuilder out = new StringBuilder("search " + text);
		for (IConfigurationElement element : registeredServices()) {
			ITypeaheadService2 service = (ITypeaheadService2) element.createExecutableExtension("class");
			service.setServiceId(element.getAttribute("id"));
			out.append("\n").append(name(element)).append(":");
			for (ServiceQueryResult result : service.search(text, 50, "person")) {
				out.append("\n  ").append(result.getResult());
				if (result.getData() instanceof IPerson) {
					out.append(" ").append(((IPerson) result.getData()).getDisplayId());
				}
			}
		}
		return out.toString();
	}
}
