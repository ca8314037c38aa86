// Stand-in for the host workbench's log4j settings, kept in an equinox preferences node.
package org.talend.repository.ui.utils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

public final class Log4jPrefsSettingManager {

    public static final String NODE = "org.talend.log4j";

    public static final String LOG4J2_SELECTED = "log4j2Selected";

    private static final Log4jPrefsSettingManager INSTANCE = new Log4jPrefsSettingManager();

    public static Log4jPrefsSettingManager getInstance() {
        return INSTANCE;
    }

    /** The node holding the log4j settings (prefKey among them): the default values, or the ones set. */
    public Preferences getLog4jPreferences(String prefKey, boolean isDefault) {
        return Platform.getPreferencesService().getRootNode().node(isDefault ? DefaultScope.SCOPE : InstanceScope.SCOPE)
                .node(NODE);
    }

    public boolean isSelectLog4j2() {
        return getLog4jPreferences(LOG4J2_SELECTED, false).getBoolean(LOG4J2_SELECTED, true);
    }
}
