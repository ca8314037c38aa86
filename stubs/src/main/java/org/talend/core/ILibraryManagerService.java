// Stand-in for the host workbench's library manager (the host example registers one).
package org.talend.core;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.ModuleNeeded;

public interface ILibraryManagerService {

    void installModules(Collection<ModuleNeeded> modules, IProgressMonitor monitor);

    /** Copies the module's jar into the folder; false when it is not available. */
    boolean retrieve(ModuleNeeded module, String pathToStore, boolean showDialog, IProgressMonitor... monitors);
}
