/*
 * Runs a caller's task with Maven's m2e offline preference turned off. If the preference is set,
 * the user is asked (or, with no current display thread, not asked) to go online. Only then is the
 * task's hook called, the task run, and the switchToOffline hook run. If the user declines, the
 * task never runs and an error is thrown. promptToOnline writes the preference and reads the
 * dialog choice on the display thread.
 */
package org.talend.esb.standalone.microservice.ui;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.esb.standalone.microservice.message.Messages;

public class MavenOnlineRunner {

    /**
     * Preference key under which the toggle dialog records the user's choice.
     */
    private static final String TOGGLE_MVN_ONLINE = "ALWAYS_MAVEN_ONLINE_FOR_MICROSERVICE"; //$NON-NLS-1$

    private static final String M2_OFFLINE = "eclipse.m2.offline"; //$NON-NLS-1$

    private static final String M2E_CORE = "org.eclipse.m2e.core"; //$NON-NLS-1$

    private static MavenOnlineRunner instance;

    private MavenOnlineRunner() {
    }

    /**
     * Lazy singleton, synchronized so concurrent first calls create one instance.
     */
    public static synchronized MavenOnlineRunner getInstance() {
        if (instance == null) {
            instance = new MavenOnlineRunner();
        }
        return instance;
    }

    public void runInOnlineMode(IRunningOnline process, IProgressMonitor monitor) throws Exception {
        // Read through the default scope lookup, so an unset value counts as online.
        boolean tempOfflineMode = Platform.getPreferencesService().getBoolean(M2E_CORE,
                M2_OFFLINE, false, null);
        if (tempOfflineMode) {
            if (promptToOnline()) {
                // Called before runOnline, and only on the path where offline mode was just
                // lifted.
                process.switchOffilneAfterRun();
                try {
                    process.runOnline(monitor);
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Runs whether runOnline succeeds or throws.
                    switchToOffline();
                }
            } else {
                // Thrown without calling either method of the process.
                throw new RuntimeException(Messages.getString("MavenOnlineRunner.MavenOfflineError")); //$NON-NLS-1$
            }
        } else {
            process.runOnline(monitor);
        }
    }

    /**
     * Empty here; subclasses can override it to restore offline mode after the run.
     */
    protected void switchToOffline() {
    }

    /**
     * Returns true only after the offline preference has been set to false.
     */
    protected boolean promptToOnline() {
        final IPreferenceStore store = MicroservicePlugin.getDefault().getPreferenceStore();
        try {
            // If SWT cannot be loaded, the catch below makes the method return false.
            Class.forName("org.eclipse.swt.widgets.Display"); //$NON-NLS-1$
            final Display display = Display.getCurrent();
            if (display == null) {
                // no current display: switch maven online without prompting
                InstanceScope.INSTANCE.getNode(M2E_CORE).putBoolean(M2_OFFLINE, false);
                return true;
            }
            // Set inside the display-thread runnable; syncExec blocks until it finishes, so the
            // read below sees the value.
            final AtomicReference<Boolean> ref = new AtomicReference<Boolean>();
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    if (display.getActiveShell() != null) {
                        Shell wizard = display.getActiveShell();
                        // With "always" stored, the dialog is skipped and Maven is switched online
                        // directly.
                        if (!"always".equals(store.getString(TOGGLE_MVN_ONLINE))) { //$NON-NLS-1$
                            MessageDialogWithToggle dlg = MessageDialogWithToggle.openOkCancelConfirm(wizard,
                                    Messages.getString("MavenOnlineRunner.MavenConfirm"), //$NON-NLS-1$
                                    Messages.getString("MavenOnlineRunner.MavenMesssage"), //$NON-NLS-1$
                                    Messages.getString("MavenOnlineRunner.ShowItAgain"), //$NON-NLS-1$
                                    false, store, TOGGLE_MVN_ONLINE);
                            // Any button other than OK leaves the preference unchanged and returns
                            // false.
                            if (dlg.getReturnCode() != IDialogConstants.OK_ID) {
                                ref.set(false);
                                return;
                            }
                        }
                        InstanceScope.INSTANCE.getNode(M2E_CORE).putBoolean(M2_OFFLINE, false);
                        ref.set(true);
                    }
                }
            });
            // With no active shell, ref stays unset; the exception this raises is caught below,
            // giving false.
            return ref.get().booleanValue();
        } catch (Throwable e) {
        }
        return false;

    }

}
