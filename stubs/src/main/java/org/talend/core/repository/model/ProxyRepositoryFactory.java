// Stand-in for the host workbench's repository: the items the host example registered, by type.
package org.talend.core.repository.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

public final class ProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private final Map<ERepositoryObjectType, List<IRepositoryViewObject>> objects = new EnumMap<>(
            ERepositoryObjectType.class);

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    public void register(ERepositoryObjectType type, IRepositoryViewObject object) {
        objects.computeIfAbsent(type, t -> new ArrayList<>()).add(object);
    }

    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException {
        return new ArrayList<>(objects.getOrDefault(type, new ArrayList<>()));
    }

    /** The highest version of the item with this id, or null when there is none. */
    public IRepositoryViewObject getLastVersion(String id) throws PersistenceException {
        IRepositoryViewObject last = null;
        for (List<IRepositoryViewObject> list : objects.values()) {
            for (IRepositoryViewObject object : list) {
                if (id.equals(object.getProperty().getId())
                        && (last == null || compare(object.getProperty().getVersion(), last.getProperty().getVersion()) > 0)) {
                    last = object;
                }
            }
        }
        return last;
    }

    private static int compare(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
