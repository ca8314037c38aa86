// Stand-in for the host workbench's port of a Data Service (SOAP).
package org.talend.repository.services.model.services;

import java.util.ArrayList;
import java.util.List;

public class ServicePort {

    private final List<ServiceOperation> serviceOperation = new ArrayList<>();

    public List<ServiceOperation> getServiceOperation() {
        return serviceOperation;
    }
}
