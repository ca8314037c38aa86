// Stand-in for the host workbench's job build handler.
package org.talend.core.runtime.process;

import org.talend.core.runtime.repository.build.IBuildExportHandler;

public interface IBuildJobHandler extends IBuildExportHandler {
}
