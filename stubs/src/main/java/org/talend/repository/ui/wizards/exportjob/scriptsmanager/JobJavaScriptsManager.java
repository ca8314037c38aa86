// Stand-in for the host workbench's Java job export scripts manager.
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.util.Map;

public class JobJavaScriptsManager extends JobScriptsManager {

    /** The launcher and the statistics and trace ports only matter when a job runs, not to its export. */
    public JobJavaScriptsManager(Map<ExportChoice, Object> exportChoiceMap, String contextName, String launcher,
            int statisticPort, int tracePort) {
        super(exportChoiceMap, contextName);
    }
}
