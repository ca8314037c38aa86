package org.talend.esb.microservice.example;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.talend.camel.core.model.camelProperties.impl.CamelProcessItemImpl;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.core.service.IESBMicroService;
import org.talend.core.service.IESBStandaloneMicroService;
import org.talend.designer.maven.template.MavenTemplateManager;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.esb.microservice.maven.handler.BuildMicroServiceHandler;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.esb.standalone.microservice.maven.action.JavaCamelJobScriptsExportMicroServiceAction;
import org.talend.esb.standalone.microservice.maven.template.MicroserviceMavenTemplateManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * Does the host workbench's part for the plug-in: from a description file it builds the workspace project, its
 * Route items and repository nodes, registers the host's services, starts the plug-in, exports the Routes as the
 * export wizard would, builds each Route as the host's build would, and stops the plug-in.
 * <p>
 * Usage: {@code HostExample [--offline] description.properties}. Paths in the description are relative to it.
 */
public final class HostExample {

    private static final String M2E_CORE = "org.eclipse.m2e.core"; //$NON-NLS-1$

    private static final String M2_OFFLINE = "eclipse.m2.offline"; //$NON-NLS-1$

    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        boolean offline = args.length > 0 && "--offline".equals(args[0]);
        if (args.length != (offline ? 2 : 1)) {
            System.err.println("Usage: HostExample [--offline] description.properties");
            System.exit(2);
        }
        File descriptionFile = new File(args[args.length - 1]).getAbsoluteFile();
        Properties description = new Properties();
        try (Reader reader = new FileReader(descriptionFile)) {
            description.load(reader);
        }
        File base = descriptionFile.getParentFile();
        Project project = openProject(new File(base, description.getProperty("workspace", "workspace")), description);
        if (offline) {
            // as a user who works offline has set it in the workbench
            CommonsPlugin.setMavenOfflineState(true);
        }
        registerServices();
        Map<String, ProcessItem> routes = createRoutes(description);
        // the export wizard's selection: the Routes folder
        List<IRepositoryNode> elements = new ArrayList<>();
        for (ProcessItem item : routes.values()) {
            elements.add(node(ENodeType.REPOSITORY_ELEMENT, item::getProperty, Collections.emptyList()));
        }
        List<IRepositoryNode> selection = Collections.singletonList(node(ENodeType.SYSTEM_FOLDER, null, elements));

        // with a display, the workbench window the confirm dialog opens over
        Display display = System.getenv("DISPLAY") != null ? new Display() : null;
        Shell shell = null;
        if (display != null) {
            shell = new Shell(display);
            shell.setText("Host workbench");
            shell.open();
            shell.forceActive();
            while (display.readAndDispatch()) {
                // let the window become active
            }
        }
        MicroservicePlugin plugin = startPlugin();
        IProgressMonitor monitor = new NullProgressMonitor();
        System.out.println("m2e offline: " + isMavenOffline());
        try {
            Map<ExportChoice, Object> choices = exportChoices(description);
            File destination = new File(base, description.getProperty("export.destination", "export"));
            destination.mkdirs();
            String context = description.getProperty("export.context", "Default");
            System.out.println("Export of " + routes.keySet() + " into " + destination);
            new JavaCamelJobScriptsExportMicroServiceAction(choices, selection,
                    description.getProperty("export.version"), destination.getPath(), context).run(monitor);
            System.out.println("m2e offline after the export: " + isMavenOffline());

            for (ProcessItem item : routes.values()) {
                Property property = item.getProperty();
                BuildMicroServiceHandler handler = new BuildMicroServiceHandler(item, property.getVersion(), context,
                        exportChoices(description));
                handler.prepare(monitor, handler.getArguments());
                System.out.println("Route " + property.getLabel() + " " + property.getVersion() + ", Maven command:");
                handler.build(monitor);
                System.out.println("  generated project: " + CorePlugin.getDefault().getRunProcessService()
                        .getTalendJobJavaProject(property).getProject().getLocation());
                System.out.println("  target file: " + handler.getJobTargetFile().getLocation());
                System.out.println("  arguments: " + handler.getArguments());
            }
            System.out.println("m2e offline after the builds: " + isMavenOffline());
        } finally {
            plugin.stop(null);
            if (display != null) {
                shell.dispose();
                display.dispose();
            }
        }
        File settings = ResourceUtils.getProject(project.getTechnicalLabel()).getFolder(".settings")
                .getFile(MicroservicePlugin.PROPERTIES_FILE_NAME + ".properties").getLocation().toFile();
        System.out.println("Application properties kept in " + settings + ":");
        System.out.println(new String(Files.readAllBytes(settings.toPath())));
    }

    /**
     * Opens the workspace folder and its project (the description's "project"), keeping the plug-in's project
     * settings of the description ("setting.KEY") and the file the plug-in writes its application properties into.
     */
    public static Project openProject(File workspace, Properties description) throws IOException {
        FileResources.setWorkspace(workspace);
        org.talend.core.model.properties.Project emfProject = new org.talend.core.model.properties.Project();
        emfProject.setTechnicalLabel(description.getProperty("project", "DEMO"));
        Project project = new Project(emfProject);
        ProjectManager.getInstance().setCurrentProject(project);
        File settings = new File(workspace, project.getTechnicalLabel() + "/.settings");
        settings.mkdirs();
        new File(settings, MicroservicePlugin.PROPERTIES_FILE_NAME + ".properties").createNewFile();
        IPersistentPreferenceStore store = (IPersistentPreferenceStore) new ProjectPreferenceManager(project,
                MicroservicePlugin.PLUGIN_ID, false).getPreferenceStore();
        for (String key : description.stringPropertyNames()) {
            if (key.startsWith("setting.")) {
                store.setValue(key.substring("setting.".length()), description.getProperty(key));
            }
        }
        store.save();
        return project;
    }

    /** The description's Routes ("route.LABEL=VERSION") as Route items, by label. */
    public static Map<String, ProcessItem> createRoutes(Properties description) {
        Map<String, ProcessItem> routes = new TreeMap<>();
        for (String key : description.stringPropertyNames()) {
            if (key.startsWith("route.")) {
                routes.put(key.substring("route.".length()), route(key.substring("route.".length()),
                        description.getProperty(key)));
            }
        }
        return routes;
    }

    public static ProcessItem route(String label, String version) {
        CamelProcessItemImpl item = new CamelProcessItemImpl();
        Property property = new Property();
        property.setId(label);
        property.setLabel(label);
        property.setVersion(version);
        property.setItem(item);
        item.setProperty(property);
        return item;
    }

    /** A repository node of the given type: a folder with children, or an element showing an item. */
    public static IRepositoryNode node(ENodeType type, IRepositoryViewObject object, List<IRepositoryNode> children) {
        return (IRepositoryNode) Proxy.newProxyInstance(HostExample.class.getClassLoader(),
                new Class<?>[] { IRepositoryNode.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getType":
                        return type;
                    case "getObject":
                        return object;
                    case "getChildren":
                        return children;
                    default:
                        return method.invoke(children, args);
                    }
                });
    }

    /** The host's services: each item is built in its own Maven project under the project's poms folder. */
    public static void registerServices() {
        GlobalServiceRegister.getDefault().register(IRunProcessService.class, new IRunProcessService() {

            @Override
            public ITalendProcessJavaProject getTalendJobJavaProject(Property property) {
                File poms = ResourceUtils.getProject(ProjectManager.getInstance().getCurrentProject().getTechnicalLabel())
                        .getLocation().append("poms/jobs").toFile();
                return () -> FileResources.project(new File(poms, property.getLabel() + "_" + property.getVersion()));
            }

            @Override
            public boolean isGeneratePomOnly() {
                return false;
            }

            @Override
            public IProcessor createCodeProcessor(Property property, String contextName) {
                throw new UnsupportedOperationException("No code processor for " + property.getLabel());
            }
        });
        GlobalServiceRegister.getDefault().register(IESBMicroService.class, new IESBMicroService() {
        });
        GlobalServiceRegister.getDefault().register(IESBStandaloneMicroService.class, new IESBStandaloneMicroService() {
        });
    }

    /**
     * Declares and starts the plug-in's bundle, and registers its Maven template manager under its id, as the
     * host does for a plug-in's template manager.
     */
    public static MicroservicePlugin startPlugin() throws Exception {
        Platform.addBundle(MicroservicePlugin.PLUGIN_ID, new File(
                MicroservicePlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        BundleContext context = (BundleContext) Proxy.newProxyInstance(HostExample.class.getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> Platform
                        .getBundle(MicroservicePlugin.PLUGIN_ID));
        MicroservicePlugin plugin = new MicroservicePlugin();
        plugin.start(context);
        MavenTemplateManager.getTemplateManagerMap().put(MicroservicePlugin.PLUGIN_ID,
                new MicroserviceMavenTemplateManager());
        return plugin;
    }

    /** The description's "export.CHOICE" values; true and false as Booleans, others as text. */
    public static Map<ExportChoice, Object> exportChoices(Properties description) {
        Map<ExportChoice, Object> choices = new EnumMap<>(ExportChoice.class);
        for (ExportChoice choice : ExportChoice.values()) {
            String value = description.getProperty("export." + choice.name());
            if (value != null) {
                choices.put(choice, "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value);
            }
        }
        return choices;
    }

    public static boolean isMavenOffline() {
        return Platform.getPreferencesService().getBoolean(M2E_CORE, M2_OFFLINE, false, null);
    }
}
