// Stand-in for the host workbench's job processing settings: plain static flags the host sets.
package org.talend.designer.runprocess;

public final class ProcessorUtilities {

    private static String exportLanguage;

    private static boolean exportJobAsMicroService;

    private ProcessorUtilities() {
    }

    public static void setExportConfig(String language, String exportPath, String exportTimestamp) {
        exportLanguage = language;
    }

    /** The host runs as the interactive workbench here, never as the command-line (CI) builder. */
    public static boolean isCIMode() {
        return false;
    }

    public static void setExportJobAsMicroSerivce(boolean microService) {
        exportJobAsMicroService = microService;
    }
}
