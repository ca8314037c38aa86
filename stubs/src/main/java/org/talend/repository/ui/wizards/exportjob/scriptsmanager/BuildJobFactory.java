// Stand-in for the host workbench's factory of job build handlers.
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.util.Map;

import org.talend.core.model.properties.ProcessItem;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.repository.ui.wizards.exportjob.JavaJobScriptsExportWSWizardPage.JobExportType;
import org.talend.repository.ui.wizards.exportjob.handler.BuildJobHandler;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public final class BuildJobFactory {

    private BuildJobFactory() {
    }

    /** One plain job build handler serves every export type here. */
    public static IBuildJobHandler createBuildJobHandler(ProcessItem processItem, String contextName, String version,
            Map<ExportChoice, Object> exportChoiceMap, JobExportType jobExportType) {
        return new BuildJobHandler(processItem, version, contextName, exportChoiceMap);
    }
}
