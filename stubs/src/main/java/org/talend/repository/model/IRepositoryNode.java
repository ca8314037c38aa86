// Stand-in for the host workbench's repository tree node (the host example builds the nodes).
package org.talend.repository.model;

import java.util.List;

import org.talend.core.model.repository.IRepositoryViewObject;

public interface IRepositoryNode {

    enum ENodeType {
        SYSTEM_FOLDER,
        SIMPLE_FOLDER,
        REPOSITORY_ELEMENT
    }

    ENodeType getType();

    List<IRepositoryNode> getChildren();

    IRepositoryViewObject getObject();
}
