// Stand-in for the host workbench's Data Service (SOAP) item.
package org.talend.repository.services.model.services;

import org.talend.core.model.properties.Item;

public class ServiceItem extends Item {

    private ServiceConnection connection;

    public ServiceConnection getConnection() {
        return connection;
    }

    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }
}
