// Stand-in for the host workbench's job processor (the host example's service hands one out per item).
package org.talend.designer.runprocess;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Property;

public interface IProcessor {

    Property getProperty();

    IContext getContext();

    IProcess getProcess();

    String[] getJVMArgs();
}
