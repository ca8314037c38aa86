// Stand-in for the host workbench's Data Service (SOAP) build handler.
package org.talend.repository.services.export;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.CorePlugin;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.runtime.repository.build.IBuildExportHandler;
import org.talend.designer.runprocess.IProcessor;
import org.talend.repository.services.maven.CreateMavenDataServicePom;
import org.talend.repository.services.model.services.ServiceItem;
import org.talend.repository.services.model.services.ServiceOperation;
import org.talend.repository.services.model.services.ServicePort;
import org.talend.repository.services.utils.WSDLUtils;
import org.talend.repository.ui.wizards.exportjob.handler.AbstractBuildJobHandler;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

public class BuildDataServiceHandler extends AbstractBuildJobHandler implements IBuildExportHandler {

    private final ServiceItem serviceItem;

    private IProcessor processor;

    public BuildDataServiceHandler(ServiceItem serviceItem, String version, String contextName,
            Map<ExportChoice, Object> exportChoiceMap) {
        super(serviceItem.getProperty(), version, contextName, exportChoiceMap);
        this.serviceItem = serviceItem;
    }

    public void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception {
        generateJobFiles(monitor);
        createInitialPom(monitor);
    }

    /** Takes the service's code processor from the run-process service and puts its WSDL file in the resources. */
    public IProcessor generateJobFiles(IProgressMonitor monitor) throws Exception {
        processor = CorePlugin.getDefault().getRunProcessService().createCodeProcessor(serviceItem.getProperty(),
                contextName);
        IFile wsdl = WSDLUtils.getWsdlFile(serviceItem);
        if (wsdl != null && wsdl.exists()) {
            IFile copy = talendProcessJavaProject.getResourcesFolder().getFile(wsdl.getName());
            copy.delete(true, monitor);
            try (InputStream in = wsdl.getContents()) {
                copy.create(in, true, monitor);
            }
        }
        return processor;
    }

    /** Writes the service's pom.xml through the pom creator that createServicePom gives. */
    protected void createInitialPom(IProgressMonitor monitor) throws Exception {
        createServicePom(processor, talendProcessJavaProject.getProject().getFile("pom.xml")).create(monitor);
    }

    protected CreateMavenDataServicePom createServicePom(IProcessor processor, IFile pomFile) {
        return new CreateMavenDataServicePom(processor, pomFile);
    }

    public ITalendProcessJavaProject getTalendProcessJavaProject() {
        return talendProcessJavaProject;
    }

    public IFolder getTargetFolder() {
        return talendProcessJavaProject == null ? null : talendProcessJavaProject.getTargetFolder();
    }

    /** The latest versions of the jobs the service's operations reference, each once. */
    public List<IRepositoryViewObject> getOperationNodes() {
        Map<String, IRepositoryViewObject> nodes = new LinkedHashMap<>();
        for (ServiceOperation operation : getOperations()) {
            IRepositoryViewObject job = getJob(operation);
            if (job != null) {
                nodes.putIfAbsent(job.getProperty().getId(), job);
            }
        }
        return new ArrayList<>(nodes.values());
    }

    /** WSDL operation name to the label of the job it references (null when that job is not found). */
    public Map<String, String> getOperationToJobMap() {
        Map<String, String> operationToJob = new LinkedHashMap<>();
        for (ServiceOperation operation : getOperations()) {
            IRepositoryViewObject job = getJob(operation);
            operationToJob.put(operation.getName(), job != null ? job.getLabel() : null);
        }
        return operationToJob;
    }

    private List<ServiceOperation> getOperations() {
        List<ServiceOperation> operations = new ArrayList<>();
        for (ServicePort port : serviceItem.getConnection().getServicePort()) {
            for (ServiceOperation operation : port.getServiceOperation()) {
                if (operation.getReferenceJobId() != null) {
                    operations.add(operation);
                }
            }
        }
        return operations;
    }

    private static IRepositoryViewObject getJob(ServiceOperation operation) {
        try {
            return ProxyRepositoryFactory.getInstance().getLastVersion(operation.getReferenceJobId());
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return null;
        }
    }
}
