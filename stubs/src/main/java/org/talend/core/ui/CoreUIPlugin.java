// Stand-in for the host workbench's core UI plug-in: hands out the registered designer UI service.
package org.talend.core.ui;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.ui.services.IDesignerCoreUIService;

public final class CoreUIPlugin {

    private static final CoreUIPlugin DEFAULT = new CoreUIPlugin();

    public static CoreUIPlugin getDefault() {
        return DEFAULT;
    }

    public IDesignerCoreUIService getDesignerCoreUIService() {
        return GlobalServiceRegister.getDefault().getService(IDesignerCoreUIService.class);
    }
}
