/*
 * Static helpers that read microservice flags from a service connection's additional-info map and
 * turn them into a security mode. Each helper accepts a null connection or item and returns null,
 * false or the none mode. Flags are strings parsed with Boolean.parseBoolean; when both the SAML
 * and the basic flags are set, SAML wins. The resulting mode string then maps to the application
 * value BASIC, SAML or NO.
 */
package org.talend.esb.standalone.microservice.soap;

import org.eclipse.emf.common.util.EMap;
import org.talend.repository.services.model.services.ServiceConnection;
import org.talend.repository.services.model.services.ServiceItem;

/**
 * A workflow specific utility class.
 */
final class SoapMicroserviceUtil {

    /**
     * The three MS keys are looked up in the additional-info map; the three mode strings below are
     * the only values getWsSecurityMode returns.
     */
    static final String MS_LOG_MESSAGES_KEY = "MS.LogMessages"; //$NON-NLS-1$

    static final String MS_SECURITY_BASIC_KEY = "MS.Security.Basic"; //$NON-NLS-1$

    static final String MS_SECURITY_SAML_KEY = "MS.Security.SAML"; //$NON-NLS-1$

    static final String WS_SECURITY_MODE_NONE = "none"; //$NON-NLS-1$

    static final String WS_SECURITY_MODE_BASIC = "basic"; //$NON-NLS-1$

    static final String WS_SECURITY_MODE_SAML = "saml"; //$NON-NLS-1$

    private SoapMicroserviceUtil() {
    }

    static EMap<String, String> getAdditionalInfo(
        ServiceConnection connection) {
      return connection != null ? connection.getAdditionalInfo() : null;
    }

    static ServiceConnection getServiceConnection(ServiceItem serviceItem) {
      // The item's connection is cast to ServiceConnection; a null item gives null.
      return serviceItem != null ? (ServiceConnection) serviceItem.getConnection() : null;
    }

    static boolean getAdditionalInfoAsBoolean(ServiceConnection connection, String key) {
      EMap<String, String> additionalInfo = getAdditionalInfo(connection);
      // A missing key, or any value other than "true" in any letter case, yields false.
      if (additionalInfo != null && Boolean.parseBoolean(additionalInfo.get(key))) {
          return true;
      }
      return false;
    }

    static String getWsSecurityMode(ServiceConnection connection) {
        EMap<String, String> additionalInfo = getAdditionalInfo(connection);
        if (additionalInfo == null) {
            return WS_SECURITY_MODE_NONE;
        }
        // SAML is checked first, so it takes precedence over basic when both flags are true.
        if (Boolean.parseBoolean(additionalInfo.get(MS_SECURITY_SAML_KEY))) {
            return WS_SECURITY_MODE_SAML;
        }
        if (Boolean.parseBoolean(additionalInfo.get(MS_SECURITY_BASIC_KEY))) {
            return WS_SECURITY_MODE_BASIC;
        }
        return WS_SECURITY_MODE_NONE;
    }

    static boolean isWsSecurityEnabled(String wsSecurityMode) {
        return WS_SECURITY_MODE_BASIC.equals(wsSecurityMode)
                || WS_SECURITY_MODE_SAML.equals(wsSecurityMode);
    }

    /**
     * none, null and any unknown mode all map to NO.
     */
    static String toApplicationSecurityModeValue(String wsSecurityMode) {
        if (WS_SECURITY_MODE_BASIC.equals(wsSecurityMode)) {
            return "BASIC"; //$NON-NLS-1$
        }
        if (WS_SECURITY_MODE_SAML.equals(wsSecurityMode)) {
            return "SAML"; //$NON-NLS-1$
        }
        return "NO"; //$NON-NLS-1$
    }
}
