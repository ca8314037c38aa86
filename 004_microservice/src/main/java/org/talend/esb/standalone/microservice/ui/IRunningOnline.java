/*
 * Contract for work that needs Maven online: run it with a progress monitor, and a hook called
 * first when offline mode is lifted.
 */
package org.talend.esb.standalone.microservice.ui;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRunningOnline {

    void runOnline(IProgressMonitor monitor) throws Exception;

    void switchOffilneAfterRun();
}
