// Stand-in for the host workbench's export scripts manager: the export choices, context and destination.
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.util.Map;

public abstract class JobScriptsManager {

    /**
     * This stub declares only these fourteen choices, while the host workbench's ExportChoice enum
     * declares many more.
     */
    public enum ExportChoice {
        needLauncher,
        needAssembly,
        needMavenScript,
        binaries,
        executeTests,
        esbMetrics,
        buildImage,
        pushImage,
        dockerHost,
        imageName,
        imageTag,
        pushRegistry,
        registryUsername,
        registryPassword
    }

    private final Map<ExportChoice, Object> exportChoice;

    private final String contextName;

    private String destinationPath;

    protected JobScriptsManager(Map<ExportChoice, Object> exportChoice, String contextName) {
        this.exportChoice = exportChoice;
        this.contextName = contextName;
    }

    public Map<ExportChoice, Object> getExportChoice() {
        return exportChoice;
    }

    public String getContextName() {
        return contextName;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }
}
