// Stand-in for the host workbench's git information service (the host example may register one).
package org.talend.core.repository.services;

import java.util.Map;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;

public interface IGitInfoService {

    static IGitInfoService get() {
        return GlobalServiceRegister.getDefault().getService(IGitInfoService.class);
    }

    String getProjectBranch(Project project);

    /** gitAuthor, gitCommitId and gitCommitDate of the item's last commit. */
    Map<String, String> getGitInfo(Property property);
}
