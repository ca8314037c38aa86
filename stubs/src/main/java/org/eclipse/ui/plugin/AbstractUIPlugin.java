// Stand-in for the workbench's org.eclipse.ui.plugin.AbstractUIPlugin: lifecycle and a file-backed preference store.
package org.eclipse.ui.plugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.BundleContext;
import org.talend.commons.utils.workbench.resources.FileResources;

public abstract class AbstractUIPlugin {

    private String bundleName;

    private PreferenceStore preferenceStore;

    /** The host passes the plug-in's bundle context, or null when it has no framework. */
    public void start(BundleContext context) throws Exception {
        bundleName = context != null ? context.getBundle().getSymbolicName() : getClass().getPackageName();
    }

    /** Saves the preference store, as the workbench does when a plug-in stops. */
    public void stop(BundleContext context) throws Exception {
        if (preferenceStore != null && preferenceStore.needsSaving()) {
            preferenceStore.save();
        }
    }

    /** The plug-in's store, kept in the workspace metadata under the bundle name. */
    public IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            File file = new File(FileResources.getWorkspace(), ".metadata/.plugins/" + bundleName + ".prefs");
            file.getParentFile().mkdirs();
            preferenceStore = new PreferenceStore(file.getPath());
            if (file.isFile()) {
                try {
                    preferenceStore.load();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return preferenceStore;
    }
}
