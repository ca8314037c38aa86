// Stand-in for the host workbench's repository object: an item's property as the repository shows it.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;

public interface IRepositoryViewObject {

    Property getProperty();

    default String getLabel() {
        return getProperty().getLabel();
    }
}
