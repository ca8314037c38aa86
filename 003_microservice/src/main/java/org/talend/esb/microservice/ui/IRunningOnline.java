/*
 * Contract for a task that must run with Maven online.
 */
package org.talend.esb.microservice.ui;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRunningOnline {

    void runOnline(IProgressMonitor m) throws Exception;

    void switchOffilneAfterRun();
}
