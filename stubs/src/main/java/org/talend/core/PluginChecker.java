// Stand-in for the host workbench's plug-in checker: a plug-in is loaded when the host registered its service.
package org.talend.core;

import org.talend.core.runtime.services.IDesignerDockerService;

public final class PluginChecker {

    private PluginChecker() {
    }

    public static boolean isDockerPluginLoaded() {
        return GlobalServiceRegister.getDefault().isServiceRegistered(IDesignerDockerService.class);
    }
}
