// Stand-in for the host workbench's item location helper: where each item was placed.
package org.talend.core.repository.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.properties.Property;

public final class ItemResourceUtil {

    private static final Map<Property, IFolder> TYPE_FOLDERS = new HashMap<>();

    private static final Map<Property, IPath> RELATIVE_PATHS = new HashMap<>();

    private ItemResourceUtil() {
    }

    /** Places the item under its type folder (e.g. services) in the sub-folder path ("" for none). */
    public static void setItemLocation(Property property, IFolder objectTypeFolder, String relativePath) {
        TYPE_FOLDERS.put(property, objectTypeFolder);
        RELATIVE_PATHS.put(property, new Path(relativePath));
    }

    public static IFolder getObjectTypeFolder(Property property) {
        return TYPE_FOLDERS.get(property);
    }

    public static IPath getItemRelativePath(Property property) {
        return RELATIVE_PATHS.get(property);
    }

    /** The item file: label_version.item in its folder, or null for an item never placed. */
    public static IPath getItemLocationPath(Property property) {
        IFolder folder = TYPE_FOLDERS.get(property);
        return folder == null ? null : folder.getLocation().append(RELATIVE_PATHS.get(property))
                .append(property.getLabel() + "_" + property.getVersion() + ".item");
    }
}
