/*
 * Builds a small workbench host from a properties description and drives the microservice plug-in
 * through it end to end. main first points the workspace and the current project at folders under
 * the description's folder. It then registers the run-process, library-manager and ESB service
 * implementations and creates the Route, job and SOAP service items. After that it starts the
 * plug-in, runs the export action on a Routes folder node, and builds each Route and each service
 * with its own handler. The current project in ProjectManager and the services in
 * GlobalServiceRegister are shared state that later steps read, so openProject must run first and
 * registerServices before createJobs and the builds.
 */
package org.talend.esb.microservice.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import org.apache.log4j.BasicConfigurator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.talend.camel.core.model.camelProperties.impl.CamelProcessItemImpl;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.utils.workbench.resources.FileResources;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ILibraryManagerService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.core.runtime.repository.build.IBuildExportHandler;
import org.talend.core.runtime.services.IDesignerDockerService;
import org.talend.core.service.IESBMicroService;
import org.talend.core.service.IESBStandaloneMicroService;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.maven.template.MavenTemplateManager;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.esb.microservice.maven.handler.BuildMicroServiceHandler;
import org.talend.esb.standalone.microservice.core.MicroservicePlugin;
import org.talend.esb.standalone.microservice.maven.action.JavaCamelJobScriptsExportMicroServiceAction;
import org.talend.esb.standalone.microservice.maven.template.MicroserviceMavenTemplateManager;
import org.talend.esb.standalone.microservice.soap.BuildSOAPMicroserviceProvider;
import org.talend.librariesmanager.model.ModulesNeededProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.services.model.services.ServiceConnection;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.services.model.services.ServiceOperation;
import org.talend.repository.services.model.services.ServicePort;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * Does the host workbench's part for the plug-in: from a description file it builds the workspace project, its
 * Route items and repository nodes, its jobs and SOAP services, registers the host's services and libraries, starts
 * the plug-in, exports the Routes as the export wizard would, builds each Route and each SOAP service as the host's
 * build would, and stops the plug-in.
 * <p>
 * Usage: {@code HostExample [--offline] description.properties}. Paths in the description are relative to it.
 */
public final class HostExample {

    /**
     * Preference qualifier and key (next constant) that isMavenOffline reads to report m2e's
     * offline setting.
     */
    private static final String M2E_CORE = "org.eclipse.m2e.core"; //$NON-NLS-1$

    private static final String M2_OFFLINE = "eclipse.m2.offline"; //$NON-NLS-1$

    private HostExample() {
    }

    public static void main(String[] args) throws Exception {
        // "--offline" counts only as the first argument: ["--offline", "d.properties"] expects two
        // arguments, while ["d.properties", "--offline"] expects one and so prints the usage and
        // exits with status 2.
        boolean offline = args.length > 0 && "--offline".equals(args[0]);
        if (args.length != (offline ? 2 : 1)) {
            System.err.println("Usage: HostExample [--offline] description.properties");
            System.exit(2);
        }
        // Made absolute so that getParentFile is not null for a bare name such as "d.properties",
        // since base resolves every relative path in the description.
        File descriptionFile = new File(args[args.length - 1]).getAbsoluteFile();
        Properties description = new Properties();
        try (Reader reader = new FileReader(descriptionFile)) {
            description.load(reader);
        }
        File base = descriptionFile.getParentFile();
        // the workbench's log, on the console
        BasicConfigurator.configure();
        // A relative "maven.repo.local" is resolved against the description's folder: "repo"
        // beside /x/d.properties becomes /x/repo.
        String repository = description.getProperty("maven.repo.local");
        if (repository != null) {
            System.setProperty("maven.repo.local", new File(base, repository).getPath());
        }
        // The workspace defaults to a "workspace" folder beside the description; the project and
        // its settings are created inside it.
        Project project = openProject(new File(base, description.getProperty("workspace", "workspace")), description);
        if (offline) {
            // as a user who works offline has set it in the workbench
            CommonsPlugin.setMavenOfflineState(true);
        }
        // Called before createJobs and the builds, which look up each item's generated project
        // through the run-process service.
        registerServices();
        Map<String, ProcessItem> routes = createRoutes(description);
        createJobs(description);
        Map<String, ServiceItem> services = createServices(description, base);
        // declareLibraries needs a "metrics" property with at least four entries, so it runs only
        // when at least one SOAP service is described.
        if (!services.isEmpty()) {
            declareLibraries(description);
        }
        // the export wizard's selection: the Routes folder
        List<IRepositoryNode> elements = new ArrayList<>();
        // The elements follow label order, because routes is a TreeMap; the method reference
        // serves as the element's repository object, answering the item's property.
        for (ProcessItem item : routes.values()) {
            elements.add(node(ENodeType.REPOSITORY_ELEMENT, item::getProperty, Collections.emptyList()));
        }
        // A single system folder holds every Route element, as if the user had selected the whole
        // Routes folder.
        List<IRepositoryNode> selection = Collections.singletonList(node(ENodeType.SYSTEM_FOLDER, null, elements));

        // with a display, the workbench window the confirm dialog opens over
        Display display = System.getenv("DISPLAY") != null ? new Display() : null;
        Shell shell = null;
        if (display != null) {
            shell = new Shell(display);
            shell.setText("Host workbench");
            shell.open();
            shell.forceActive();
            // readAndDispatch returns false once the event queue is empty, so this loop drains the
            // pending events and then goes on.
            while (display.readAndDispatch()) {
                // let the window become active
            }
        }
        MicroservicePlugin plugin = startPlugin();
        IProgressMonitor monitor = new NullProgressMonitor();
        // Printed before and after the export and the builds so that changes to m2e's offline
        // preference can be compared.
        System.out.println("m2e offline: " + isMavenOffline());
        try {
            Map<ExportChoice, Object> choices = exportChoices(description);
            // The export destination defaults to an "export" folder beside the description and is
            // created if it is missing.
            File destination = new File(base, description.getProperty("export.destination", "export"));
            destination.mkdirs();
            String context = description.getProperty("export.context", "Default");
            System.out.println("Export of " + routes.keySet() + " into " + destination);
            // The version is null when "export.version" is absent.
            new JavaCamelJobScriptsExportMicroServiceAction(choices, selection,
                    description.getProperty("export.version"), destination.getPath(), context).run(monitor);
            System.out.println("m2e offline after the export: " + isMavenOffline());

            for (ProcessItem item : routes.values()) {
                Property property = item.getProperty();
                // Each handler gets a fresh choices map because the handler's constructor can add
                // entries to the map it is given, such as esbMetrics, and these must not carry
                // over to the next Route.
                BuildMicroServiceHandler handler = new BuildMicroServiceHandler(item, property.getVersion(), context,
                        exportChoices(description));
                // prepare receives the handler's own arguments map, and build follows it.
                handler.prepare(monitor, handler.getArguments());
                System.out.println("Route " + property.getLabel() + " " + property.getVersion() + ", Maven command:");
                handler.build(monitor);
                // The location printed is poms/jobs/LABEL_VERSION under the project, as laid out
                // by registerServices.
                System.out.println("  generated project: " + CorePlugin.getDefault().getRunProcessService()
                        .getTalendJobJavaProject(property).getProject().getLocation());
                System.out.println("  target file: " + handler.getJobTargetFile().getLocation());
                System.out.println("  arguments: " + handler.getArguments());
            }
            for (ServiceItem service : services.values()) {
                Property property = service.getProperty();
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("Item", service);
                parameters.put("Version", property.getVersion());
                parameters.put("ContextGroup", context);
                // A service's own "service.LABEL.export.CHOICE" values override the shared
                // "export.CHOICE" ones; for example, service.s.export.needAssembly=false wins over
                // export.needAssembly=true.
                parameters.put("ChoiceOption", exportChoices(description, "service." + property.getLabel() + "."));
                // The provider chooses the handler class from these parameters, so its simple name
                // is printed.
                IBuildExportHandler handler = new BuildSOAPMicroserviceProvider().createBuildExportHandler(parameters);
                System.out.println("Service " + property.getLabel() + " " + property.getVersion() + ", "
                        + handler.getClass().getSimpleName() + ":");
                handler.prepare(monitor, new HashMap<>());
                handler.build(monitor);
                System.out.println("  generated project: " + CorePlugin.getDefault().getRunProcessService()
                        .getTalendJobJavaProject(property).getProject().getLocation());
            }
            System.out.println("m2e offline after the builds: " + isMavenOffline());
        } finally {
            plugin.stop(null);
            if (display != null) {
                // shell is set whenever display is, since both are created together above.
                shell.dispose();
                display.dispose();
            }
        }
        // This reads the file that openProject created in the project's .settings folder, after
        // the plug-in has stopped.
        File settings = ResourceUtils.getProject(project.getTechnicalLabel()).getFolder(".settings")
                .getFile(MicroservicePlugin.PROPERTIES_FILE_NAME).getLocation().toFile();
        System.out.println("Application properties kept in " + settings + ":");
        System.out.println(new String(Files.readAllBytes(settings.toPath())));
    }

    /**
     * Opens the workspace folder and its project (the description's "project"), keeping the plug-in's project
     * settings of the description ("setting.KEY") and the file the plug-in writes its application properties into.
     */
    public static Project openProject(File workspace, Properties description) throws IOException {
        // The workspace is set before anything else, so the project resolved through ResourceUtils
        // later is the folder created below.
        FileResources.setWorkspace(workspace);
        org.talend.core.model.properties.Project emfProject = new org.talend.core.model.properties.Project();
        // With no "project" property the label is "DEMO"; the test relies on this default.
        emfProject.setTechnicalLabel(description.getProperty("project", "DEMO"));
        Project project = new Project(emfProject);
        ProjectManager.getInstance().setCurrentProject(project);
        File settings = new File(workspace, project.getTechnicalLabel() + "/.settings");
        settings.mkdirs();
        // createNewFile leaves an existing file untouched, so properties kept from an earlier run
        // survive.
        new File(settings, MicroservicePlugin.PROPERTIES_FILE_NAME).createNewFile();
        // The cast gives access to save, which writes the values set below to the project's
        // preference file.
        IPersistentPreferenceStore store = (IPersistentPreferenceStore) new ProjectPreferenceManager(project,
                MicroservicePlugin.PLUGIN_ID, false).getPreferenceStore();
        for (String key : description.stringPropertyNames()) {
            if (key.startsWith("setting.")) {
                // Only the "setting." prefix is removed, so "setting.a.b=x" stores key "a.b" with
                // value "x".
                store.setValue(key.substring("setting.".length()), description.getProperty(key));
            }
        }
        store.save();
        return project;
    }

    /** The description's Routes ("route.LABEL=VERSION") as Route items, by label. */
    public static Map<String, ProcessItem> createRoutes(Properties description) {
        // The map is sorted by label; labels skips keys with a further dot, so "route.orders=0.1"
        // is a Route but "route.orders.x" is not.
        Map<String, ProcessItem> routes = new TreeMap<>();
        for (String label : labels(description, "route.")) {
            routes.put(label, route(label, description.getProperty("route." + label)));
        }
        return routes;
    }

    public static ProcessItem route(String label, String version) {
        return item(new CamelProcessItemImpl(), label, version);
    }

    /**
     * The description's jobs ("job.LABEL=VERSION", components with "tRunJob:JOB" subjob references, contexts) as
     * process items in the repository, each with the compiled-classes folder that the host's build of the job leaves:
     * empty, as the example's jobs have no code.
     */
    public static void createJobs(Properties description) {
        for (String label : labels(description, "job.")) {
            ProcessItem job = item(new ProcessItem(), label, description.getProperty("job." + label));
            job.setProcess(new ProcessType());
            for (String component : description.getProperty("job." + label + ".components", "").split(",")) {
                // "tRunJob:child" gives a tRunJob node whose PROCESS_TYPE_PROCESS parameter names
                // the subjob child; a plain "tLogRow" gives a node with no parameters.
                String[] nameAndSubjob = component.split(":");
                NodeType node = new NodeType();
                node.setComponentName(nameAndSubjob[0]);
                if (nameAndSubjob.length > 1) {
                    ElementParameterType subjob = new ElementParameterType();
                    subjob.setName("PROCESS_TYPE_PROCESS");
                    subjob.setValue(nameAndSubjob[1]);
                    node.getElementParameter().add(subjob);
                }
                job.getProcess().getNode().add(node);
            }
            for (String name : labels(description, "job." + label + ".context.")) {
                ContextType context = new ContextType();
                context.setName(name);
                // "job.J.context.Default=a=1;b=2" gives context Default with parameters a=1 and
                // b=2; splitting with a limit of 2 keeps any later '=' inside the value, so
                // "url=x=y" has value "x=y".
                for (String parameter : description.getProperty("job." + label + ".context." + name).split(";")) {
                    ContextParameterType contextParameter = new ContextParameterType();
                    contextParameter.setName(parameter.split("=", 2)[0]);
                    contextParameter.setValue(parameter.split("=", 2)[1]);
                    context.getContextParameter().add(contextParameter);
                }
                job.getProcess().getContext().add(context);
            }
            // Registered as a PROCESS so the repository can find the job when a service operation
            // or a tRunJob refers to it.
            ProxyRepositoryFactory.getInstance().register(ERepositoryObjectType.PROCESS, job::getProperty);
            // The classes folder is created under the job project's target folder.
            CorePlugin.getDefault().getRunProcessService().getTalendJobJavaProject(job.getProperty()).getTargetFolder()
                    .getFolder("classes").getLocation().toFile().mkdirs();
        }
    }

    /**
     * The description's SOAP services ("service.LABEL=VERSION"), each with its WSDL file (kept in the project's
     * services folder), its ports' operations and the jobs they reference, and its "MS." flags, in the repository.
     */
    public static Map<String, ServiceItem> createServices(Properties description, File base) throws IOException {
        Map<String, ServiceItem> services = new TreeMap<>();
        for (String label : labels(description, "service.")) {
            String prefix = "service." + label + ".";
            ServiceItem service = item(new ServiceItem(), label, description.getProperty("service." + label));
            service.setConnection(new ServiceConnection());
            // The WSDL is kept under the project as services/LABEL_VERSION.wsdl, for example
            // services/orders_0.1.wsdl; the connection stores this project-relative path.
            String wsdl = "services/" + label + "_" + service.getProperty().getVersion() + ".wsdl";
            File wsdlFile = ResourceUtils.getProject(ProjectManager.getInstance().getCurrentProject()
                    .getTechnicalLabel()).getFile(wsdl).getLocation().toFile();
            wsdlFile.getParentFile().mkdirs();
            // The source WSDL named by "service.LABEL.wsdl" is relative to the description's
            // folder and overwrites any earlier copy.
            Files.copy(new File(base, description.getProperty(prefix + "wsdl")).toPath(), wsdlFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            service.getConnection().setWSDLPath(wsdl);
            for (String key : description.stringPropertyNames()) {
                if (key.startsWith(prefix + "MS.")) {
                    // The key keeps its "MS." part: "service.orders.MS.x=1" stores "MS.x" -> "1".
                    service.getConnection().getAdditionalInfo().put(key.substring(prefix.length()),
                            description.getProperty(key));
                } else if (key.startsWith(prefix + "port.")) {
                    ServicePort port = new ServicePort();
                    for (String operationAndJob : description.getProperty(key).split(",")) {
                        ServiceOperation operation = new ServiceOperation();
                        operation.setName(operationAndJob.split(":")[0]);
                        operation.setReferenceJobId(operationAndJob.split(":")[1]);
                        port.getServiceOperation().add(operation);
                    }
                    service.getConnection().getServicePort().add(port);
                }
            }
            ProxyRepositoryFactory.getInstance().register(ERepositoryObjectType.SERVICES, service::getProperty);
            services.put(label, service);
        }
        return services;
    }

    /**
     * The host's libraries: component modules ("module.COMPONENT=NAME=URI"), the metrics modules ("metrics": client,
     * data consumption, boot and javassist module) and the project's routines jar, which the host keeps in the local
     * Maven repository (empty jars here where the repository has none), the routines provider bundle (without the host's
     * routines.system classes) and, with "docker.template", the Docker service.
     */
    public static void declareLibraries(Properties description) throws IOException {
        for (String component : labels(description, "module.")) {
            // "module.tFoo=foo.jar=mvn:g/a/1" gives component tFoo a module named foo.jar with URI
            // mvn:g/a/1.
            ModulesNeededProvider.addModulesNeeded(component, module(description.getProperty("module." + component)));
        }
        List<ModuleNeeded> metrics = new ArrayList<>();
        for (String module : description.getProperty("metrics").split(",")) {
            metrics.add(module(module.trim()));
        }
        // The first metrics entry is the client module; entries 1 to 3 are passed separately as
        // the data-consumption, boot and javassist modules.
        ModulesNeededProvider.setTalendMetricsModules(metrics, metrics.get(1), metrics.get(2), metrics.get(3));
        List<String> jars = metrics.stream().map(ModuleNeeded::getMavenUri).collect(Collectors.toList());
        // The routines jar's coordinates come from the same PomIdsHelper the builds use, so its
        // local path matches theirs.
        jars.add("mvn:" + PomIdsHelper.getCodesGroupId("code") + "/routines/" + PomIdsHelper.getCodesVersion());
        for (String uri : jars) {
            File jar = localJar(uri);
            if (!jar.isFile()) {
                jar.getParentFile().mkdirs();
                // Closing the stream at once leaves a valid jar with no entries, which is enough
                // for retrieve to find and copy a file.
                new JarOutputStream(new FileOutputStream(jar)).close();
            }
        }
        File provider = new File(FileResources.getWorkspace(), ".metadata/org.talend.designer.routines.provider");
        provider.mkdirs();
        // The routines provider bundle is declared over an empty folder in the workspace's
        // .metadata.
        Platform.addBundle("org.talend.designer.routines.provider", provider);
        String dockerfile = description.getProperty("docker.template");
        if (dockerfile != null) {
            // The lambda's single method answers the description's Docker template.
            GlobalServiceRegister.getDefault().register(IDesignerDockerService.class, () -> dockerfile);
        }
    }

    /** The jar of "mvn:GROUP/ARTIFACT/VERSION[/TYPE]" in the local Maven repository. */
    private static File localJar(String mavenUri) {
        // "mvn:org.foo/bar/1.0/jar" maps to org/foo/bar/1.0/bar-1.0.jar under the local
        // repository; a fourth part is ignored, and the extension is always .jar.
        String[] gav = mavenUri.substring("mvn:".length()).split("/");
        return new File(MavenPlugin.getMaven().getLocalRepositoryPath(), gav[0].replace('.', '/') + "/" + gav[1] + "/"
                + gav[2] + "/" + gav[1] + "-" + gav[2] + ".jar");
    }

    private static ModuleNeeded module(String nameAndUri) {
        // Splits at the first '=' only, so the URI may itself contain '='.
        return new ModuleNeeded(nameAndUri.split("=", 2)[0], nameAndUri.split("=", 2)[1]);
    }

    /** The labels of the description's keys "PREFIX" + LABEL, sorted. */
    private static List<String> labels(Properties description, String prefix) {
        // A key counts only when no dot follows the prefix: with prefix "job.", "job.a" yields "a"
        // but "job.a.components" is skipped; with prefix "job.a.context." the same rule yields
        // context names.
        return description.stringPropertyNames().stream()
                .filter(key -> key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0)
                .map(key -> key.substring(prefix.length())).sorted().collect(Collectors.toList());
    }

    private static <T extends Item> T item(T item, String label, String version) {
        Property property = new Property();
        // The label doubles as the item's id, and property and item are linked both ways.
        property.setId(label);
        property.setLabel(label);
        property.setVersion(version);
        property.setItem(item);
        item.setProperty(property);
        return item;
    }

    /** A repository node of the given type: a folder with children, or an element showing an item. */
    public static IRepositoryNode node(ENodeType type, IRepositoryViewObject object, List<IRepositoryNode> children) {
        // A reflective proxy answers the three calls the export needs from the given values.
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
                        // Any other call, including toString, equals and hashCode, is invoked on
                        // the children list.
                        return method.invoke(children, args);
                    }
                });
    }

    /**
     * The host's services: each item is built in its own Maven project under the project's poms folder; the library
     * manager has none of the host's library jars, so it only tells what the host would install and retrieve.
     */
    public static void registerServices() {
        GlobalServiceRegister.getDefault().register(IRunProcessService.class, new IRunProcessService() {

            @Override
            public ITalendProcessJavaProject getTalendJobJavaProject(Property property) {
                // Each item gets its own project folder poms/jobs/LABEL_VERSION, for example
                // poms/jobs/orders_0.1, under the current project.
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
                // The processor only carries the property and context name it was created with,
                // plus fixed process and JVM settings.
                return new IProcessor() {

                    @Override
                    public Property getProperty() {
                        return property;
                    }

                    @Override
                    public IContext getContext() {
                        return () -> contextName;
                    }

                    @Override
                    public IProcess getProcess() {
                        return () -> "DI";
                    }

                    @Override
                    public String[] getJVMArgs() {
                        // the host's default run settings
                        return new String[] { "-Xms256M", "-Xmx1024M" };
                    }
                };
            }
        });
        GlobalServiceRegister.getDefault().register(ILibraryManagerService.class, new ILibraryManagerService() {

            @Override
            public void installModules(Collection<ModuleNeeded> modules, IProgressMonitor monitor) {
                // Installing only prints each module's URI.
                modules.forEach(module -> System.out.println("  install " + module.getMavenUri()));
            }

            @Override
            public boolean retrieve(ModuleNeeded module, String pathToStore, boolean showDialog,
                    IProgressMonitor... monitors) {
                // A module is retrieved only if its jar exists in the local Maven repository; it
                // is copied under its module name and reported, and false is returned when the jar
                // is missing or the copy fails.
                File jar = localJar(module.getMavenUri());
                if (!jar.isFile()) {
                    return false;
                }
                try {
                    Files.copy(jar.toPath(), new File(pathToStore, module.getModuleName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    return false;
                }
                System.out.println("  retrieve " + module.getModuleName() + " into " + pathToStore);
                return true;
            }
        });
        // These anonymous classes add no methods, so both interfaces have no abstract methods;
        // registering them makes the lookups succeed with their default behaviour.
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
        // The bundle's location is the jar or classes folder the plug-in class was loaded from.
        Platform.addBundle(MicroservicePlugin.PLUGIN_ID, new File(
                MicroservicePlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        // Every call on this context, whatever its name, answers with the plug-in's bundle.
        BundleContext context = (BundleContext) Proxy.newProxyInstance(HostExample.class.getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> Platform
                        .getBundle(MicroservicePlugin.PLUGIN_ID));
        MicroservicePlugin plugin = new MicroservicePlugin();
        plugin.start(context);
        // Registered under the plug-in id after the plug-in has started.
        MavenTemplateManager.getTemplateManagerMap().put(MicroservicePlugin.PLUGIN_ID,
                new MicroserviceMavenTemplateManager());
        return plugin;
    }

    /**
     * The description's "export.CHOICE" values, overridden by those of "PREFIXexport.CHOICE" for the prefixes given;
     * true and false as Booleans, others as text.
     */
    public static Map<ExportChoice, Object> exportChoices(Properties description, String... prefixes) {
        // The EnumMap keeps choices in enum order, and absent choices get no entry at all.
        Map<ExportChoice, Object> choices = new EnumMap<>(ExportChoice.class);
        for (ExportChoice choice : ExportChoice.values()) {
            String value = description.getProperty("export." + choice.name());
            for (String prefix : prefixes) {
                // Later prefixes override earlier ones and the plain "export." value.
                value = description.getProperty(prefix + "export." + choice.name(), value);
            }
            if (value != null) {
                // Only exactly "true" or "false" become Booleans; "TRUE" stays a string.
                choices.put(choice, "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value);
            }
        }
        return choices;
    }

    public static boolean isMavenOffline() {
        // Falls back to false when m2e's offline preference is unset.
        return Platform.getPreferencesService().getBoolean(M2E_CORE, M2_OFFLINE, false, null);
    }
}
