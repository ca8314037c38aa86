package org.talend.esb.eventlogging.agent.config;

/**
 * Configured buffer names are upper-cased before lookup, so these constants must stay upper-case.
 */
public enum BufferName {
  JMS, MEMORY;
}
