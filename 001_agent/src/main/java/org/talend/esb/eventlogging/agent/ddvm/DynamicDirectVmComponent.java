/*
 * Camel component that creates endpoints which forward each log event to the direct-vm route
 * configured for its category. The agent configuration must be set before any endpoint is created,
 * because each endpoint copies it in its constructor.
 */
package org.talend.esb.eventlogging.agent.ddvm;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.impl.DefaultComponent;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;

public class DynamicDirectVmComponent extends DefaultComponent {

  private AgentConfiguration agentConfiguration;

  /**
   * The URI part after the scheme becomes the endpoint's config name. setProperties applies any
   * remaining URI parameters to the endpoint's bean properties.
   */
  protected Endpoint createEndpoint(String uri, String remaining, Map<String,Object> parameters) throws Exception {
    DynamicDirectVmEndpoint ept = new DynamicDirectVmEndpoint(uri, this, remaining);
    setProperties(ept, parameters);
    return ept;
  }

  public AgentConfiguration getAgentConfiguration() {
    return agentConfiguration;
  }
  public void setAgentConfiguration(AgentConfiguration agentConfiguration) {
    this.agentConfiguration = agentConfiguration;
  }

}
