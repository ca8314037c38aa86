/*
 * Checks MavenOnlineRunner.runInOnlineMode against a recording IRunningOnline that logs each
 * switch and each run, together with the Maven offline flag as read during the run. Before each
 * test the workspace is pointed at a fresh temporary folder and the plug-in is started; after each
 * test the plug-in is stopped. The first test creates no SWT display. The second opens a Display
 * and a Shell. Before each call it uses answer to schedule a timer that finds the dialog shell,
 * sets its toggle and presses a button, so the call's own event loop can answer the prompt.
 */
package org.talend.esb.standalone.microservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.esb.standalone.microservice.message.Messages;

public class MavenOnlineRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MicroservicePlugin plugin = new MicroservicePlugin();

    /**
     * Log of the process's calls in order, shared by both tests and cleared by hand between runs
     * in the same test.
     */
    private final List<String> calls = new ArrayList<>();

    private final IRunningOnline process = new IRunningOnline() {

        @Override
        public void runOnline(IProgressMonitor monitor) {
            // Records the offline flag as seen during the run, so the assertions show that Maven
            // was switched online before the run and not after it.
            calls.add("run, offline " + isOffline());
        }

        @Override
        public void switchOffilneAfterRun() {
            calls.add("switch");
        }
    };

    @Before
    public void startPlugin() throws Exception {
        // Must come before start, because the stubbed plug-in and preference service place their
        // files under the workspace.
        FileResources.setWorkspace(tmp.getRoot());
        plugin.start(null);
    }

    @After
    public void stopPlugin() throws Exception {
        plugin.stop(null);
    }

    private static boolean isOffline() {
        // With null contexts the service searches its default scope order; the result is false
        // when m2e's key is unset in every scope.
        return Platform.getPreferencesService().getBoolean("org.eclipse.m2e.core", "eclipse.m2.offline", false, null);
    }

    /** Online it just runs; offline with no workbench window it switches Maven online and runs. */
    @Test
    public void runsOnlineSwitchingWithoutWindow() throws Exception {
        // Already online: the expected log holds one run and no switch.
        CommonsPlugin.setMavenOfflineState(false);
        MavenOnlineRunner.getInstance().runInOnlineMode(process, null);
        assertEquals(Arrays.asList("run, offline false"), calls);

        calls.clear();
        // Offline with no window: the expected log holds a switch first, then a run that sees the
        // flag as false.
        CommonsPlugin.setMavenOfflineState(true);
        MavenOnlineRunner.getInstance().runInOnlineMode(process, null);
        assertEquals(Arrays.asList("switch", "run, offline false"), calls);
    }

    /** Needs a display (e.g. xvfb-run): Cancel throws, OK with "always" runs and is not asked again. */
    @Test
    public void asksOverWorkbenchWindow() throws Exception {
        // Assume makes the test skipped, not failed, when no X display is set.
        Assume.assumeNotNull(System.getenv("DISPLAY"));
        Display display = new Display();
        try {
            Shell window = new Shell(display);
            window.open();
            CommonsPlugin.setMavenOfflineState(true);
            // The press has to be scheduled before the call, because the test thread is the UI
            // thread and is busy inside runInOnlineMode until the dialog is answered.
            answer(display, window, IDialogConstants.CANCEL_ID, false);
            try {
                MavenOnlineRunner.getInstance().runInOnlineMode(process, null);
                fail();
            } catch (RuntimeException e) {
                assertEquals(Messages.getString("MavenOnlineRunner.MavenOfflineError"), e.getMessage());
            }
            assertTrue(calls.isEmpty() && isOffline());

            answer(display, window, IDialogConstants.OK_ID, true);
            MavenOnlineRunner.getInstance().runInOnlineMode(process, null);
            // Ticking the toggle is expected to store "always" under this key in the plug-in's
            // preference store.
            assertEquals("always", plugin.getPreferenceStore().getString("ALWAYS_MAVEN_ONLINE_FOR_MICROSERVICE"));

            // Offline again, but with "always" stored no dialog should appear, so the scheduled
            // cancel press should never be used.
            CommonsPlugin.setMavenOfflineState(true);
            Runnable cancel = answer(display, window, IDialogConstants.CANCEL_ID, false);
            MavenOnlineRunner.getInstance().runInOnlineMode(process, null);
            // A negative delay cancels the pending timer, so the unused press cannot fire on a
            // later shell.
            display.timerExec(-1, cancel);
            // Trace: the run after OK logs switch and run, and the run with the stored answer logs
            // switch and run again; the cancelled run logged nothing.
            assertEquals(Arrays.asList("switch", "run, offline false", "switch", "run, offline false"), calls);
        } finally {
            display.dispose();
        }
    }

    /** Activates the window; once the dialog shows, ticks the toggle as asked and presses the button. */
    private static Runnable answer(Display display, Shell window, int buttonId, boolean always) {
        window.forceActive();
        // readAndDispatch returns false once no events are pending, so the loop drains the queue
        // before the timer is set.
        while (display.readAndDispatch()) {
            // let the window become active
        }
        Runnable press = () -> {
            for (Shell dialog : display.getShells()) {
                // Every shell other than the main window is taken to be the dialog.
                if (dialog != window) {
                    press(dialog, buttonId, always);
                }
            }
        };
        // The timer runs on the UI thread, and only while some event loop is dispatching, here the
        // dialog's loop inside runInOnlineMode.
        display.timerExec(500, press);
        return press;
    }

    private static void press(Composite parent, int buttonId, boolean always) {
        for (Control control : parent.getChildren()) {
            // A check-style button is taken to be the "always" toggle. In SWT, setSelection called
            // from code sends no Selection event, so listeners are notified by hand.
            if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
                ((Button) control).setSelection(always);
                control.notifyListeners(SWT.Selection, new Event());
            } else if (control instanceof Button && Integer.valueOf(buttonId).equals(control.getData())) {
                control.notifyListeners(SWT.Selection, new Event());
                // Stops scanning this composite once the button is pressed; the loops of enclosing
                // composites continue.
                return;
            } else if (control instanceof Composite) {
                press((Composite) control, buttonId, always);
            }
        }
    }
}
