// Stand-in for the host workbench's job context.
package org.talend.core.model.process;

public interface IContext {

    String getName();
}
