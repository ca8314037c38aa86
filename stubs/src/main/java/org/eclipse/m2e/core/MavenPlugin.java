// Stand-in for m2e's org.eclipse.m2e.core.MavenPlugin: the embedded Maven's local repository.
package org.eclipse.m2e.core;

import java.io.File;

public final class MavenPlugin {

    /** Stand-in for m2e's IMaven. */
    public interface IMaven {
        String getLocalRepositoryPath();
    }

    private MavenPlugin() {
    }

    /** Maven's own default: -Dmaven.repo.local, else ~/.m2/repository. */
    public static IMaven getMaven() {
        return () -> System.getProperty("maven.repo.local",
                new File(System.getProperty("user.home"), ".m2/repository").getPath());
    }
}
