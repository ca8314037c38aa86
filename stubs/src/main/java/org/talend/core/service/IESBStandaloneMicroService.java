// Stand-in for the host workbench's standalone microservice service (looked up only).
package org.talend.core.service;

public interface IESBStandaloneMicroService {
}
