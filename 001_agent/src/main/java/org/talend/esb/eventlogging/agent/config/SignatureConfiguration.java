/*
 * Sets up XML signing for the agent from a properties file kept under a base folder. init must run
 * first: it registers the XML signature provider if needed, loads the keystore settings from the
 * file, and builds the key accessor that the inherited signer configuration uses. Both the
 * configuration file and the keystore file are resolved relative to baseFolder, which defaults to
 * the tesb.home system property.
 */
package org.talend.esb.eventlogging.agent.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import org.apache.camel.component.xmlsecurity.api.DefaultKeyAccessor;
import org.apache.camel.component.xmlsecurity.processor.XmlSignerConfiguration;
import org.apache.camel.util.jsse.KeyStoreParameters;
import org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI;

public class SignatureConfiguration extends XmlSignerConfiguration {

  /**
   * Full property names in the configuration file are this prefix plus type, password, alias,
   * key.password or file.
   */
  private static final String PREFIX = "org.talend.esb.eventlogging.agent.signing.keystore.";
  private static final String KEYSTORE_TYPE_PROPERTY_NAME = PREFIX + "type";
  private static final String KEYSTORE_PWD_PROPERTY_NAME = PREFIX + "password";
  private static final String KEYSTORE_ALIAS_PROPERTY_NAME = PREFIX + "alias";
  private static final String KEYSTORE_KEY_PWD_PROPERTY_NAME = PREFIX + "key.password";
  private static final String KEYSTORE_FILE_PROPERTY_NAME = PREFIX + "file";


  private String provider;
  private String configurationFileName;
  private String keystoreAlias;
  private String keystoreType;
  private String keystorePassword;
  private String keyPassword;
  private String keystoreFile;
  private KeyStoreParameters keyStoreParams;
  /**
   * When tesb.home is unset this field is null, and the File(parent, child) constructor then
   * resolves the child path on its own.
   */
  private String baseFolder = System.getProperty("tesb.home");
  private AgentConfiguration agentConfiguration;

  /**
   * The call order matters: loadProperties must fill the keystore fields before they are copied
   * into KeyStoreParameters and the accessor. Any value missing from the file is passed on as
   * null.
   */
  public void init() throws GeneralSecurityException, IOException {

    initSecurity(getProvider());
    loadProperties();

    keyStoreParams = new KeyStoreParameters();
    keyStoreParams.setType(keystoreType);
    keyStoreParams.setPassword(keystorePassword);
    keyStoreParams.setResource(new File(baseFolder, keystoreFile).getPath());

    DefaultKeyAccessor keyAccessor = new DefaultKeyAccessor();
    keyAccessor.setAlias(keystoreAlias);
    keyAccessor.setPassword(keyPassword);
    // createKeyStore opens and loads the keystore here, so a wrong path, type or password fails
    // init rather than the first signing.
    keyAccessor.setKeyStore(keyStoreParams.createKeyStore());
    setKeyAccessor(keyAccessor);

  }

  public String getProvider() {
     return provider;
  }

  public void setProvider(String provider) {
     this.provider = provider;
  }

  public String getConfigurationFileName() {
    return configurationFileName;
  }

  public String getKeystoreType() {
    return keystoreType;
  }

  public String getKeystoreAlias() {
     return keystoreAlias;
  }

  public String getKeyPassword() {
     return keyPassword;
  }

  public String getKeystorePassword() {
    return keystorePassword;
  }

  public String getKeystoreFile() {
    return keystoreFile;
  }

  public void setConfigurationFileName(String configurationFileName) {
    this.configurationFileName = configurationFileName;
  }

  public void setKeystoreAlias(String keystoreAlias) {
    this.keystoreAlias = keystoreAlias;
  }



  /**
   * configurationFileName must be set before this runs. Values read here replace earlier field
   * values, including an alias given through setKeystoreAlias.
   */
  protected void loadProperties() throws IOException {
    Properties props = new Properties();
    FileInputStream f = null;
    try {
      f = new FileInputStream(new File(baseFolder, configurationFileName));
      props.load(f);
    } finally {
      if (f != null) {
        f.close();
      }
    }

    keystoreType = props.getProperty(KEYSTORE_TYPE_PROPERTY_NAME);
    keystoreAlias = props.getProperty(KEYSTORE_ALIAS_PROPERTY_NAME);
    keystorePassword = props.getProperty(KEYSTORE_PWD_PROPERTY_NAME);
    keystoreFile = props.getProperty(KEYSTORE_FILE_PROPERTY_NAME);
    keyPassword = props.getProperty(KEYSTORE_KEY_PWD_PROPERTY_NAME);
  }

  public String getBaseFolder() {
    return baseFolder;
  }

  public void setBaseFolder(String baseFolder) {
    this.baseFolder = baseFolder;
  }

  public AgentConfiguration getAgentConfiguration() {
    return agentConfiguration;
  }
  public void setAgentConfiguration(AgentConfiguration config) {
    this.agentConfiguration = config;
  }

  /**
   * XMLDSigRI is added only when no provider with the configured name is registered, so repeated
   * init calls do not register it again.
   */
  private static void initSecurity(String providerName) {
    if (Security.getProvider(providerName) == null) {
      Provider provider = new XMLDSigRI();
      Security.addProvider(provider);
    }
  }

}
