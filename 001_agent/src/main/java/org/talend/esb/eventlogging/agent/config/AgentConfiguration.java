/*
 * Answers the agent's routing and event-mapping questions from properties read through the
 * inherited mapper. Per-category settings (buffer, sender destination, custom routes, signing) are
 * looked up by prefix, category and audit flag, and some fall back to a "default" key under the
 * same prefix. Identity and attribute settings try a primary key first and use an alternate key
 * only when the primary is absent. The add and remove maps are the inherited property maps for
 * their prefixes.
 */
package org.talend.esb.eventlogging.agent.config;

import java.util.Map;

import org.talend.esb.eventlogging.configuration.CustomRouteConfiguration;
import org.talend.esb.eventlogging.configuration.StageName;
import org.talend.esb.eventlogging.configuration.mappers.BasicConfigurationMapper;

public class AgentConfiguration extends BasicConfigurationMapper implements CustomRouteConfiguration {

  public static final String AGENT_ID_PROPERTY = "agentid";
  public static final String AGENT_ID_ALTERNATE_PROPERTY = "agent.id";
  public static final String AGENT_SEQUENCE_DIR_PROPERTY = "agentsequencedir";
  public static final String AGENT_SEQUENCE_DIR_ALTERNATE_PROPERTY = "agent.sequence.dir";
  public static final String EVENT_MAP_CORRELATIONID_PROPERTY = "event.correlationid.map.attribute";
  public static final String EVENT_MAP_CORRELATIONID_ALTERNATE_PROPERTY = "event.map.correlationid";
  public static final String EVENT_MAP_SUBJECT_PROPERTY = "event.subject.map.attribute";
  public static final String EVENT_MAP_SUBJECT_ALTERNATE_PROPERTY = "event.map.subject";
 
  /**
   * Each prefix below is combined with a category and audit flag or with "default" by the
   * inherited lookup methods, and is never used as a key on its own.
   */
  public static final String PREFIX_SIGNING = "agent.processing.signing.";
  public static final String PREFIX_CUSTOM_RECEIVER_ROUTE = "agent.receiver.custom.routeid.";
  public static final String PREFIX_CUSTOM_PROCESSING_ROUTE = "agent.processing.custom.routeid.";
  public static final String PREFIX_RECEIVER_BUFFER = "agent.receiver.buffer.";
  public static final String PREFIX_SENDER_DEST = "agent.sender.destination.";  
  public static final String PREFIX_ADD_CUSTOMINFO = "event.add.customInfo.";
  public static final String PREFIX_ADD_LOGSOURCE = "event.add.logSource.";
  public static final String PREFIX_REMOVE_CUSTOMINFO = "event.remove.customInfo.";
  public static final String PREFIX_REMOVE_LOGSOURCE = "event.remove.logSource.";
  
  /**
   * A null from the category-specific lookup means nothing is set for that category, so the
   * default buffer is used instead.
   */
  public BufferName getBufferName(String category, boolean isAudit) {
    String answer = queryDirectPropertyValue(PREFIX_RECEIVER_BUFFER, category, isAudit);
    if (answer == null) {
      answer = getDefaultBufferName();
    }
    // The value is upper-cased to match the enum constants, so "memory" becomes "MEMORY" and
    // yields BufferName.MEMORY. Any value that is not a constant name, such as "disk", makes
    // valueOf throw IllegalArgumentException.
    return BufferName.valueOf(answer.toUpperCase());
  }

  /*
   * Uses the destination configured for the category, falling back
   * to the default sender route when none is set.
   */
  public String getSenderEndpoint(String category, boolean isAudit) {
    String answer = queryDirectPropertyValue(PREFIX_SENDER_DEST, category, isAudit);
    if (answer == null) {
      answer = getDefaultSenderRoute();
    }
    return answer;
  }

  /**
   * Each stage reads its own prefix through the inherited or-default lookup. A stage other than
   * RECEIVING or PROCESSING is rejected, and a null stage makes the switch throw
   * NullPointerException.
   */
  public String getCustomRoute(String category, boolean isAudit, StageName stageName) {
    switch(stageName) {
    case RECEIVING:
      return queryDirectPropertyValueOrDefault(PREFIX_CUSTOM_RECEIVER_ROUTE, category, isAudit);
    case PROCESSING:
      return queryDirectPropertyValueOrDefault(PREFIX_CUSTOM_PROCESSING_ROUTE, category, isAudit);
    default: 
      throw new IllegalArgumentException("Unsupported stage " + stageName);
    }
  }

  /**
   * These values are read directly under the "default" key and have no further fallback, so they
   * are null when that key is not set.
   */
  public String getDefaultBufferName() {
    return getDirectPropertyValue(getPropertyKey(PREFIX_RECEIVER_BUFFER, "default"));
  }

  public String getDefaultSenderRoute() {
    return getDirectPropertyValue(getPropertyKey(PREFIX_SENDER_DEST, "default"));
  }

  /**
   * The primary key wins even if the alternate is also set. The alternate is read only when the
   * primary returns null, and the result is null when neither is set. The three getters below
   * follow the same pattern.
   */
  public String getAgentId() {
    String id = getDirectPropertyValue(AGENT_ID_PROPERTY);
    if (id != null) {
      return id;
    }
    return getDirectPropertyValue(AGENT_ID_ALTERNATE_PROPERTY);
  }

  public String getAgentSequenceDir() {
    String seqDir = getDirectPropertyValue(AGENT_SEQUENCE_DIR_PROPERTY);
    if (seqDir != null) {
      return seqDir;
    }
    return getDirectPropertyValue(AGENT_SEQUENCE_DIR_ALTERNATE_PROPERTY);
  }

  public String getEventCorrelationIdAttribute() {
    String correlationID = getDirectPropertyValue(EVENT_MAP_CORRELATIONID_PROPERTY);
    if (correlationID != null) {
      return correlationID;
    }
    return getDirectPropertyValue(EVENT_MAP_CORRELATIONID_ALTERNATE_PROPERTY);
  }

  public boolean isSigningRequired(String category, boolean isAudit) {
    // parseBoolean gives true only for "true" in any letter case. Null, an empty value or any
    // other text means signing is not required.
    return Boolean.parseBoolean(queryDirectPropertyValueOrDefault(PREFIX_SIGNING, category, isAudit));
  }

  public String getEventSubjectAttribute() {
    String subject = getDirectPropertyValue(EVENT_MAP_SUBJECT_PROPERTY);
    if (subject != null) {
      return subject;
    }
    return getDirectPropertyValue(EVENT_MAP_SUBJECT_ALTERNATE_PROPERTY);
  }
  
  public Map<String,String> getAddCustomInfoMap(){
	  return getPropertiesMap(PREFIX_ADD_CUSTOMINFO);
  }
  
  public Map<String,String> getAddLogSourceMap(){
	  return getPropertiesMap(PREFIX_ADD_LOGSOURCE);
  }
  
  public Map<String,String> getRemoveCustomInfoMap(){
	  return getPropertiesMap(PREFIX_REMOVE_CUSTOMINFO);
  }
  
  public Map<String,String> getRemoveLogSourceMap(){
	  return getPropertiesMap(PREFIX_REMOVE_LOGSOURCE);
  }
}
