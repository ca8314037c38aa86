// Stand-in for the host workbench's names of the Maven template variables.
package org.talend.designer.maven.template;

public enum ETalendMavenVariables {
    JobContext,
    JobType,
    Framework,
    ProjectId,
    JobName,
    JobFinalName,
    JobStat,
    JobApplyContextToChildren,
    ProductVersion,
    JobPath,
    JobFolder,
    ProjectName
}
