// Stand-in for the host workbench's base of the template managers that plug-ins register for their bundles.
package org.talend.designer.maven.template;

import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;

public abstract class AbstractMavenTemplateManager {

    /** The project settings that hold this bundle's customised templates, or null when there are none. */
    public abstract ProjectPreferenceManager getProjectPreferenceManager();
}
