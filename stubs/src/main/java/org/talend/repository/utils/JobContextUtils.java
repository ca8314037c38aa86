// Stand-in for the host workbench's job context helpers: a job's contexts and their parameter values.
package org.talend.repository.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

public final class JobContextUtils {

    private JobContextUtils() {
    }

    /** Context name to its parameters (name to value), as the job's process holds them. */
    public static Map<String, Map<String, String>> getContextsMap(ProcessItem processItem) {
        Map<String, Map<String, String>> contexts = new LinkedHashMap<>();
        for (ContextType context : processItem.getProcess().getContext()) {
            Map<String, String> parameters = new LinkedHashMap<>();
            for (ContextParameterType parameter : context.getContextParameter()) {
                parameters.put(parameter.getName(), parameter.getValue());
            }
            contexts.put(context.getName(), parameters);
        }
        return contexts;
    }
}
