// Stand-in for the host workbench's run-process service (the host example registers one).
package org.talend.designer.runprocess;

import org.talend.core.model.properties.Property;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

public interface IRunProcessService {

    /** The Maven project the item is built in. */
    ITalendProcessJavaProject getTalendJobJavaProject(Property property);

    boolean isGeneratePomOnly();

    /** The processor that generates the item's code for the given context. */
    IProcessor createCodeProcessor(Property property, String contextName);
}
