// Stand-in for the host workbench's Route item.
package org.talend.camel.core.model.camelProperties.impl;

import org.talend.core.model.properties.ProcessItem;

public class CamelProcessItemImpl extends ProcessItem {

    private boolean exportMicroService;

    public boolean isExportMicroService() {
        return exportMicroService;
    }

    public void setExportMicroService(boolean exportMicroService) {
        this.exportMicroService = exportMicroService;
    }
}
