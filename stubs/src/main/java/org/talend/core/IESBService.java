// Stand-in for the host workbench's ESB service (registered by whoever hosts the plug-in).
package org.talend.core;

import java.util.List;

import org.talend.core.model.properties.Item;

public interface IESBService {

    /** Ids of the jobs the service's operations refer to. */
    List<String> getSerivceRelatedJobIds(Item serviceItem);
}
