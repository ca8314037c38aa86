// Stand-in for the host workbench's commons plug-in: run flags and m2e's offline switch.
package org.talend.commons;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;

public final class CommonsPlugin {

    private static boolean esbMicroservice;

    private CommonsPlugin() {
    }

    /** The workbench is not started in debug mode here. */
    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isESBMicorservice() {
        return esbMicroservice;
    }

    public static void setESBMicorservice(boolean microservice) {
        esbMicroservice = microservice;
    }

    /** Sets m2e's offline preference, the one the workbench's Maven reads. */
    public static void setMavenOfflineState(boolean offline) {
        Platform.getPreferencesService();
        InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core").putBoolean("eclipse.m2.offline", offline);
    }
}
