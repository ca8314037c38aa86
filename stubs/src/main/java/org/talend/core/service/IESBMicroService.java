// Stand-in for the host workbench's Route microservice service (looked up only).
package org.talend.core.service;

public interface IESBMicroService {
}
