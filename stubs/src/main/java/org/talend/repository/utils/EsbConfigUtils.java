// Stand-in for the host workbench's ESB configuration folder of the installation.
package org.talend.repository.utils;

import java.io.File;

public final class EsbConfigUtils {

    private static File esbFolder = new File("esb");

    private EsbConfigUtils() {
    }

    public static File getEclipseEsbFolder() {
        return esbFolder;
    }

    /** Names the installation's esb folder (default: esb in the working directory). */
    public static void setEclipseEsbFolder(File folder) {
        esbFolder = folder;
    }
}
