// Stand-in for the running workbench's org.eclipse.core.runtime.Platform: preferences service and installed bundles.
package org.eclipse.core.runtime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

import org.eclipse.core.internal.preferences.Activator;
import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.talend.commons.utils.workbench.resources.FileResources;

public final class Platform {

    private static final Map<String, Bundle> BUNDLES = new ConcurrentHashMap<>();

    private static Framework framework;

    private Platform() {
    }

    /**
     * equinox.preferences' own service. It needs the configuration location of a running framework, so a bare
     * Equinox framework is started once (instance scope stays in memory, as with no instance area).
     */
    public static synchronized IPreferencesService getPreferencesService() {
        // Eclipse's Platform returns the service of the running platform. This stub instead starts
        // its own static Equinox framework on the first call, with the configuration area fixed
        // under the workspace set at that moment.
        if (framework == null) {
            Map<String, String> config = new HashMap<>();
            config.put("osgi.instance.area", "@none");
            config.put("osgi.configuration.area",
                    new File(FileResources.getWorkspace(), ".metadata/configuration").toURI().toString());
            config.put("osgi.framework.activeThreadType", "daemon");
            try {
                framework = new EquinoxFactory().newFramework(config);
                framework.start();
                new Activator().start(framework.getBundleContext());
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the preferences service", e);
            }
        }
        return PreferencesService.getDefault();
    }

    /** The bundle the host declared under this name, or null. */
    public static Bundle getBundle(String symbolicName) {
        return BUNDLES.get(symbolicName);
    }

    /** Declares an installed bundle: a jar or a folder. */
    public static void addBundle(String symbolicName, File location) {
        // Unlike a real OSGi bundle, this proxy throws for every method not listed below. Its
        // adapt returns only a File, and getEntry returns file: or jar: URLs instead of
        // bundleentry: URLs.
        BUNDLES.put(symbolicName, (Bundle) Proxy.newProxyInstance(Platform.class.getClassLoader(),
                new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSymbolicName":
                        return symbolicName;
                    case "adapt":
                        return args[0] == File.class ? location : null;
                    case "getEntry":
                        return entry(location, (String) args[0]);
                    case "toString":
                        return symbolicName + " [" + location + "]";
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
    }

    private static URL entry(File location, String path) throws IOException {
        path = path.startsWith("/") ? path.substring(1) : path;
        if (location.isDirectory()) {
            File file = new File(location, path);
            return file.exists() ? file.toURI().toURL() : null;
        }
        try (ZipFile zip = new ZipFile(location)) {
            return zip.getEntry(path) != null ? new URL("jar:" + location.toURI() + "!/" + path) : null;
        }
    }
}
