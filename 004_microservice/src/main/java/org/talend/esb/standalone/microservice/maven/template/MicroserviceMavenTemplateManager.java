package org.talend.esb.standalone.microservice.maven.template;

import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.designer.maven.template.AbstractMavenTemplateManager;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;

/**
 * The plug-in's Maven template manager, registered by the host under MicroservicePlugin.PLUGIN_ID.
 * It hands the plug-in's project settings to the host, so the project setting
 * "ms_standalone_application_properties" overrides the bundled template.
 */
public class MicroserviceMavenTemplateManager extends AbstractMavenTemplateManager {

    @Override
    public ProjectPreferenceManager getProjectPreferenceManager() {
        return MicroservicePlugin.getDefault().getProjectPreferenceManager();
    }
}
