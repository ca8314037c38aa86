// Stand-in for the host workbench's process model.
package org.talend.core.model.process;

public interface IProcess {

    String getComponentsType();
}
