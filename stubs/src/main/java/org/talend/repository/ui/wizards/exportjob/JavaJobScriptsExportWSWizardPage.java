// Stand-in for the host workbench's export wizard page; only its export types are used.
package org.talend.repository.ui.wizards.exportjob;

public class JavaJobScriptsExportWSWizardPage {

    public enum JobExportType {
        OSGI
    }
}
