// Stand-in for the host workbench's job processing settings: plain static flags the host sets.
package org.talend.designer.runprocess;

public final class ProcessorUtilities {

    private static String exportLanguage;

    private static boolean ciMode;

    private static boolean exportJobAsMicroService;

    private ProcessorUtilities() {
    }

    public static void setExportConfig(String language, String exportPath, String exportTimestamp) {
        exportLanguage = language;
    }

    /** Set by the host when it runs as the command-line (CI) builder. */
    public static void setCIMode(boolean ci) {
        ciMode = ci;
    }

    public static boolean isCIMode() {
        return ciMode;
    }

    public static void setExportJobAsMicroSerivce(boolean microService) {
        exportJobAsMicroService = microService;
    }
}
