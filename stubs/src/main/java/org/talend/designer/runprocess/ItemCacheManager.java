// Stand-in for the host workbench's item cache: process items looked up in the repository.
package org.talend.designer.runprocess;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public final class ItemCacheManager {

    private ItemCacheManager() {
    }

    /** The latest version of the process item with this id, or null when the repository has none. */
    public static ProcessItem getProcessItem(String processId) throws PersistenceException {
        IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(processId);
        return object != null && object.getProperty().getItem() instanceof ProcessItem
                ? (ProcessItem) object.getProperty().getItem() : null;
    }
}
