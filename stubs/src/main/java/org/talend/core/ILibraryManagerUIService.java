// Stand-in for the host workbench's library manager UI service (the host example may register one).
package org.talend.core;

import java.util.List;

import org.talend.core.model.routines.IRoutinesProvider;

public interface ILibraryManagerUIService {

    static ILibraryManagerUIService get() {
        return GlobalServiceRegister.getDefault().getService(ILibraryManagerUIService.class);
    }

    List<IRoutinesProvider> getRoutinesProviders();
}
