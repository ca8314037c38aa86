// Stand-in for the host workbench's core plug-in: hands out the registered run-process service.
package org.talend.core;

import org.talend.designer.runprocess.IRunProcessService;

public final class CorePlugin {

    private static final CorePlugin DEFAULT = new CorePlugin();

    public static CorePlugin getDefault() {
        return DEFAULT;
    }

    public IRunProcessService getRunProcessService() {
        return GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
    }
}
