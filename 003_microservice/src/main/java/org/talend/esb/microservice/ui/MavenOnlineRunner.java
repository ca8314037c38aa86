/*
 * Runs an IRunningOnline task with Maven online, asking the user first when the m2e offline
 * preference is on. runInOnlineMode reads that preference and either runs the task straight away
 * or calls promptToOnline. promptToOnline clears the preference on the UI thread through a confirm
 * dialog, or directly when the thread has no display. When it returns true, the task is told it
 * will be switched back, is run, and switchToOffline follows in a finally block.
 */
package org.talend.esb.microservice.ui;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.esb.standalone.microservice.message.Messages;

public class MavenOnlineRunner {

    private static final String TOGGLE_MVN_ONLINE = "ALWAYS_MAVEN_ONLINE_FOR_MICROSERVICE";

    private static final String M2_OFFLINE = "eclipse.m2.offline";

    private static final String M2E_CORE = "org.eclipse.m2e.core";

    private static MavenOnlineRunner instance;

    private MavenOnlineRunner() {
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized MavenOnlineRunner getInstance() {
        if (instance == null) {
            instance = new MavenOnlineRunner();
        }
        return instance;
    }

    /**
     * runs the process with maven online; if eclipse is in offline mode, this asks the user and switches offline to
     * online temporary.
     */
    public void runInOnlineMode(IRunningOnline process, IProgressMonitor monitor) throws Exception {
        // Reads the m2e offline flag; false when the preference is absent.
        boolean tempOfflineMode = org.eclipse.core.runtime.Platform.getPreferencesService()
            .getBoolean(M2E_CORE, M2_OFFLINE, false, null);
        if (tempOfflineMode) {
            if (promptToOnline()) {
                // Called before the run, so the task knows offline mode will be restored
                // afterwards.
                process.switchOffilneAfterRun();
                try {
                    process.runOnline(monitor);
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Runs whether runOnline succeeds or throws; its body here is empty.
                    switchToOffline();
                }
            } else {
                // end with exception
                throw new RuntimeException(Messages.getString("MavenOnlineRunner.MavenOfflineError"));
            }
        } else {
            process.runOnline(monitor);
        }
    }

    protected void switchToOffline() {
    }

    protected boolean promptToOnline() {// NOPMD
        final IPreferenceStore store = MicroservicePlugin.getDefault().getPreferenceStore();
        try {
            // Without SWT on the classpath this throws, and the catch below returns false.
            Class.forName("org.eclipse.swt.widgets.Display");
            final Display display = Display.getCurrent();
            if (display == null) {// no display on this thread, just set to online and return true
                // A thread without a display cannot show a dialog, so online mode is set without
                // asking.
                InstanceScope.INSTANCE.getNode(M2E_CORE).putBoolean(M2_OFFLINE, false);
                return true;
            }

            final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
            // syncExec blocks until the runnable finishes, so result is filled before it is read
            // below.
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    if (display.getActiveShell() != null) {
                        final Shell wizard = display.getActiveShell();
                        // A stored ALWAYS skips the dialog, and the dialog records the toggle
                        // choice under TOGGLE_MVN_ONLINE.
                        if (!(MessageDialogWithToggle.ALWAYS.equals(store.getString(TOGGLE_MVN_ONLINE)))) {
                            MessageDialogWithToggle dlg = MessageDialogWithToggle.openOkCancelConfirm(wizard,
                                Messages.getString("MavenOnlineRunner.MavenConfirm"), //$NON-NLS-1$
                                Messages.getString("MavenOnlineRunner.MavenMesssage"), //$NON-NLS-1$
                                Messages.getString("MavenOnlineRunner.ShowItAgain"), //$NON-NLS-1$
                                false, store, TOGGLE_MVN_ONLINE);

                            if (dlg.getReturnCode() != Window.OK) {
                                result.set(false);
                                return;
                            }
                        }
                        InstanceScope.INSTANCE.getNode(M2E_CORE).putBoolean(M2_OFFLINE, false);
                        result.set(true);
                    }
                }
            });

            // With no active shell, result stays null; unboxing throws NullPointerException, and
            // the catch returns false.
            return result.get();
        } catch (Throwable e) {
            return false;
        }

    }
}
