/*
 * Gives each audit event a persistent sequence number and leaves other events unchanged. Two
 * file-backed counters in one store directory work together: a control sequence whose value is
 * handed out, and an audit sequence kept at twice the next control value and advanced twice per
 * number, first to an even and then to an odd value. setAgentConfiguration triggers
 * initialization, which derives the control start from the saved audit value and self-tests it,
 * and process needs that to have run.
 */
package org.talend.esb.eventlogging.agent.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.transaction.file.FileSequence;
import org.apache.commons.transaction.file.ResourceManagerException;
import org.apache.commons.transaction.util.LoggerFacade;
import org.talend.esb.eventlogging.LogEventImpl;
import org.talend.esb.eventlogging.agent.config.AgentConfiguration;

/**
 * The Camel Processor provides event enrichment by sequential number for the audit events.
 */

public class AuditEventSequencingProcessor implements Processor {

    private static final String AUDIT_SEQUENCE_NAME = "auditSequence";
    private static final String CONTROL_SEQUENCE_NAME = "controlSequence";
    private static final long SEQUENCE_START_VALUE = 1;
    private static final long INTERNAL_START_VALUE = 2;
    
    private AgentConfiguration agentConfiguration;
    /**
     * Null until setAgentConfiguration runs; initialization happens only once, so later calls keep
     * the first store directory.
     */
    private AuditFileSequence auditFileSequence;

    private static class AuditFileSequence extends FileSequence {
        public AuditFileSequence(String storeDir, LoggerFacade logger)
                throws ResourceManagerException {
            super(storeDir, logger);
        }

        /**
         * Reads the stored value without advancing it, and throws instead of returning a default
         * when the sequence is missing.
         */
        public synchronized long peekSequenceValueBottom(String sequenceName) throws ResourceManagerException {
            if (!exists(sequenceName)) { 
                throw new ResourceManagerException("Sequence " + sequenceName + " does not exist");
            }
            return read(sequenceName);
        }
    }

    public AgentConfiguration getAgentConfiguration() {
        return agentConfiguration;
    }

    /**
     * A store failure becomes an unchecked IllegalStateException thrown from this setter.
     */
    public void setAgentConfiguration(AgentConfiguration agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
        try {
            initAuditSequence();
        } catch (ResourceManagerException e) {
            throw new IllegalStateException("Initialization failed. ", e);
        }
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        LogEventImpl evt = exchange.getIn(LogEventImpl.class);
        if (evt == null) {
            throw new NullPointerException();
        }

        // Only audit events consume a number.
        if (!evt.isAudit()) {
            return;
        }

        evt.setAuditSequenceNo(nextAuditSequenceNumber());
        exchange.setIn(evt);
    }

    private synchronized void initAuditSequence() throws ResourceManagerException {
        if (auditFileSequence != null) {
            return;
        }

        auditFileSequence = new AuditFileSequence(agentConfiguration.getAgentSequenceDir(), 
                getAuditFileSequenceLogger());

        // Prepare a clean start:
        auditFileSequence.delete(CONTROL_SEQUENCE_NAME);
        // create keeps an existing persisted audit sequence, so after a restart startValue is the
        // previous run's value; only a first start gives 2.
        auditFileSequence.create(AUDIT_SEQUENCE_NAME, INTERNAL_START_VALUE);

        // Analyze the state after a fresh start:
        long startValue = auditFileSequence.peekSequenceValueBottom(AUDIT_SEQUENCE_NAME);
        // An odd or too-small value, as left by a run stopped between the two audit increments,
        // deletes the audit sequence so that the next initialization restarts at 2, and fails this
        // one.
        if (startValue < INTERNAL_START_VALUE || startValue % INTERNAL_START_VALUE != 0) {
            auditFileSequence.delete(AUDIT_SEQUENCE_NAME);
            throw new ResourceManagerException("Check of initial audit sequence value failed. ");
        }

        // Check sequence switching
        long controlStartValue = startValue / INTERNAL_START_VALUE;
        // Example: a saved audit value of 6 gives a control start of 3; the two checks below must
        // read 3 and then 4, and the control sequence is then recreated at 3 to discard these test
        // increments.
        auditFileSequence.create(CONTROL_SEQUENCE_NAME, controlStartValue);
        if (auditFileSequence.nextSequenceValueBottom(CONTROL_SEQUENCE_NAME, SEQUENCE_START_VALUE)
                != controlStartValue) {
            throw new ResourceManagerException("Audit sequence functionality check failed. ");
        }
        if (auditFileSequence.nextSequenceValueBottom(CONTROL_SEQUENCE_NAME, SEQUENCE_START_VALUE)
                != controlStartValue + 1) {
            throw new ResourceManagerException("Audit sequence functionality check failed. ");
        }

        // Start normal mode
        auditFileSequence.delete(CONTROL_SEQUENCE_NAME);
        auditFileSequence.create(CONTROL_SEQUENCE_NAME, controlStartValue);
    }

    private synchronized long nextAuditSequenceNumber() throws ResourceManagerException {
        // The control value before its increment is the returned number n; the audit sequence must
        // then read 2n and 2n+1.
        long resultValue = auditFileSequence.nextSequenceValueBottom(CONTROL_SEQUENCE_NAME, SEQUENCE_START_VALUE);

        long seqValue = auditFileSequence.nextSequenceValueBottom(AUDIT_SEQUENCE_NAME, SEQUENCE_START_VALUE);
        if (seqValue < INTERNAL_START_VALUE || seqValue % INTERNAL_START_VALUE != 0) {
            throw new ResourceManagerException("Audit sequence consistency check failed. ");
        }

        // Example: n = 1 needs audit reads 2 and 3, since 3 / 2 == 1; afterwards control holds 2
        // and audit holds 4.
        seqValue = auditFileSequence.nextSequenceValueBottom(AUDIT_SEQUENCE_NAME, SEQUENCE_START_VALUE);
        if (seqValue < INTERNAL_START_VALUE || seqValue % INTERNAL_START_VALUE != 1
                || seqValue / INTERNAL_START_VALUE != resultValue) {
            throw new ResourceManagerException("Audit sequence consistency check failed. ");
        }

        return resultValue;
    }

    /**
     * Every logging method does nothing and every enabled check returns false, so the file
     * sequence logs nothing; createLogger returns the same instance.
     */
    private LoggerFacade getAuditFileSequenceLogger() {
        return new LoggerFacade() {

            @Override
            public LoggerFacade createLogger(String s) {
                return this;
            }

            @Override
            public void logSevere(String s) {
                
            }

            @Override
            public void logWarning(String s) {
                
            }

            @Override
            public void logWarning(String s, Throwable throwable) {
                
            }

            @Override
            public void logInfo(String s) {
                
            }

            @Override
            public void logFine(String s) {
                
            }

            @Override
            public void logFiner(String s) {
                
            }

            @Override
            public void logFinest(String s) {
                
            }

            @Override
            public void logSevere(String s, Throwable throwable) {
                
            }

            @Override
            public boolean isFineEnabled() {
                return false;
            }

            @Override
            public boolean isFinerEnabled() {
                return false;
            }

            @Override
            public boolean isFinestEnabled() {
                return false;
            }
        };
    }
}
