// Stand-in for the host workbench's record of the last code generation: modules per job, as the host recorded them.
package org.talend.core.runtime.process;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.talend.core.model.general.ModuleNeeded;

public final class LastGenerationInfo {

    private static final LastGenerationInfo INSTANCE = new LastGenerationInfo();

    private final Map<String, Set<ModuleNeeded>> modulesPerJob = new HashMap<>();

    public static LastGenerationInfo getInstance() {
        return INSTANCE;
    }

    public void setModulesNeededWithSubjobPerJob(String jobId, String version, Set<ModuleNeeded> modules) {
        modulesPerJob.put(jobId + "_" + version, modules);
    }

    /** The modules the last generation of the job and its subjobs needed, or null when none was recorded. */
    public Set<ModuleNeeded> getModulesNeededWithSubjobPerJob(String jobId, String version) {
        return modulesPerJob.get(jobId + "_" + version);
    }
}
