// Stand-in for the host workbench's ESB service (the host example registers one).
package org.talend.core;

import java.util.List;

import org.talend.core.model.properties.Item;

public interface IESBService {

    /** Ids of the jobs the service's operations refer to. */
    List<String> getSerivceRelatedJobIds(Item serviceItem);
}
