// Stand-in for the host workbench's Docker service (the host example may register one).
package org.talend.core.runtime.services;

import java.io.IOException;

import org.talend.core.GlobalServiceRegister;

public interface IDesignerDockerService {

    static IDesignerDockerService get() {
        return GlobalServiceRegister.getDefault().getService(IDesignerDockerService.class);
    }

    String getDockerfileTemplate() throws IOException;
}
