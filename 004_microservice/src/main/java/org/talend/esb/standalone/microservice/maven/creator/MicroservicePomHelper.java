package org.talend.esb.standalone.microservice.maven.creator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Repository;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.m2e.core.MavenPlugin;
import org.talend.commons.utils.VersionUtils;

/**
 * Pom parts, run scripts and resources shared by the standalone microservice pom creators.
 */
public final class MicroservicePomHelper {

    /**
     * The dependency registry: "[section]" lines, then "key=value" lines; '#' starts a comment line.
     */
    static final String REGISTRY_RESOURCE = "/resources/create_maven_camel_pom.properties";

    private MicroservicePomHelper() {
    }

    /**
     * Entries of the dependency registry in file order, each {section, key, value}; repeated keys
     * are kept, so the caller can reject them.
     */
    public static List<String[]> readRegistryEntries() {
        final List<String[]> entries = new ArrayList<>();
        try (InputStream in = MicroservicePomHelper.class.getResourceAsStream(REGISTRY_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(REGISTRY_RESOURCE + " not found");
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                final int separator = line.indexOf('=');
                if (separator < 0) {
                    throw new IllegalStateException(REGISTRY_RESOURCE + ": '" + line + "' is not key=value");
                }
                entries.add(new String[] { section, line.substring(0, separator).trim(),
                        line.substring(separator + 1).trim() });
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + REGISTRY_RESOURCE, e);
        }
        return entries;
    }

    public static Dependency createCryptoUtilsDependency(String version) {
        final Dependency dependency = new Dependency();
        dependency.setGroupId("org.talend.daikon");
        dependency.setArtifactId("crypto-utils");
        dependency.setVersion(version);
        return dependency;
    }

    public static Repository createTalendLibrariesRepository() {
        return createRepository("talend-libraries");
    }

    public static Repository createTalendOpenSourceRepository() {
        return createRepository("talend-opensource");
    }

    private static Repository createRepository(String id) {
        final Repository repository = new Repository();
        repository.setId(id);
        repository.setName(id);
        // the libraries the host deploys lie in its local Maven repository
        repository.setUrl(new File(MavenPlugin.getMaven().getLocalRepositoryPath()).toURI().toString());
        return repository;
    }

    /**
     * The Spring Boot plugin repackaging the jar into an executable one started by mainClass; with
     * a classifier, the repackaged jar is attached under it and the plain jar stays the main one. The system-scope
     * jars (the jobs and routines of lib mode) go into the executable jar too.
     */
    public static Plugin createSpringBootMavenPlugin(String version, String mainClass, String classifier) {
        final Plugin plugin = new Plugin();
        plugin.setGroupId("org.springframework.boot");
        plugin.setArtifactId("spring-boot-maven-plugin");
        plugin.setVersion(version);
        final Xpp3Dom configuration = new Xpp3Dom(CreateMavenConstants.CONFIGURATION_STRING);
        addChild(configuration, CreateMavenConstants.MAIN_CLASS_STRING, mainClass);
        addChild(configuration, "includeSystemScope", "true");
        if (classifier != null) {
            addChild(configuration, "classifier", classifier);
        }
        plugin.setConfiguration(configuration);
        final PluginExecution execution = new PluginExecution();
        execution.setId(CreateMavenConstants.REPACKAGE_STRING);
        execution.addGoal(CreateMavenConstants.REPACKAGE_STRING);
        plugin.addExecution(execution);
        return plugin;
    }

    private static void addChild(Xpp3Dom parent, String name, String value) {
        final Xpp3Dom child = new Xpp3Dom(name);
        child.setValue(value);
        parent.addChild(child);
    }

    /** The product version the microservice banner shows. */
    public static String resolveTesbVersion() {
        return VersionUtils.getVersion();
    }

    /**
     * Copies the file's bytes into the workspace file, creating or overwriting it.
     *
     * @return false, copying nothing, when the file does not exist
     */
    public static boolean copyFileToIFile(File file, IFile target) throws Exception {
        if (!file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            if (target.exists()) {
                target.setContents(in, IResource.FORCE, null);
            } else {
                target.create(in, IResource.FORCE, null);
            }
        }
        return true;
    }

    /**
     * The run scripts start the packaged microservice from their own folder: java with the JVM
     * args, the metrics boot agent and javassist from metrics-lib/, the jar and the context name.
     * The JVM args token ends with its own separating space.
     */
    public static String createShRunScript(String jvmArgsToken, String bootModule, String javassistModule,
            String jarToken, String contextName) {
        return "#!/bin/sh\n" + "cd \"$(dirname \"$0\")\"\n" + "exec java " + jvmArgsToken
                + "-javaagent:metrics-lib/" + bootModule + " -Xbootclasspath/a:metrics-lib/" + javassistModule
                + " -jar " + jarToken + ".jar --context=" + contextName + " \"$@\"\n";
    }

    public static String createBatRunScript(String jvmArgsToken, String bootModule, String javassistModule,
            String jarToken, String contextName) {
        return "@echo off\r\n" + "cd /d \"%~dp0\"\r\n" + "java " + jvmArgsToken + "-javaagent:metrics-lib\\"
                + bootModule + " -Xbootclasspath/a:metrics-lib\\" + javassistModule + " -jar " + jarToken
                + ".jar --context=" + contextName + " %*\r\n";
    }

    public static String createPs1RunScript(String jvmArgsToken, String bootModule, String javassistModule,
            String jarToken, String contextName) {
        return "Set-Location $PSScriptRoot\r\n" + "& java " + jvmArgsToken + "\"-javaagent:metrics-lib/"
                + bootModule + "\" \"-Xbootclasspath/a:metrics-lib/" + javassistModule + "\" -jar \"" + jarToken
                + ".jar\" \"--context=" + contextName + "\" @args\r\n";
    }
}
