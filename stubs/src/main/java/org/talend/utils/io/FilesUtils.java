// Stand-in for the host workbench's file utilities.
package org.talend.utils.io;

import java.io.File;

public final class FilesUtils {

    private FilesUtils() {
    }

    /** Deletes the folder's content, and the folder itself when asked. */
    public static void removeFolder(String path, boolean removeIfItself) {
        removeFolder(new File(path), removeIfItself);
    }

    private static void removeFolder(File folder, boolean removeIfItself) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    removeFolder(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (removeIfItself) {
            folder.delete();
        }
    }
}
