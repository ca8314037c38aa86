// Stand-in for the host workbench's repository object types.
package org.talend.core.model.repository;

public enum ERepositoryObjectType {
    PROCESS,
    SERVICES
}
