package valsavik.i18n.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.PropertyResourceBundle;

/**
 * A resource bundle backed by properties loaded from a stream,
 * whose strings can be changed.
 *
 */
public class ConfigResourceBundle extends PropertyResourceBundle {

  /**
   * Changes here show up in later lookups through this bundle.
   */
  public Properties properties = new Properties();

  public ConfigResourceBundle(InputStream stream) throws IOException {
    // The superclass gets an empty stream; lookups are served
    // by properties through handleGetObject and getKeys instead.
    super(new InputStream() {
        public int read() throws IOException { return -1; }
        public int available() throws IOException { return 0; }
      });
    properties.load(stream);
  }

  /**
   * A missing key returns null, so ResourceBundle falls back to the parent or throws
   * MissingResourceException.
   */
  public Object handleGetObject(String key) {
    if (key == null) {
  throw new NullPointerException();
    }

    return properties.getProperty(key);
  }

  /**
   * Lists only this bundle's keys, never the parent's.
   */
  public Enumeration getKeys() {
    return properties.keys();
  }

  public void setString(String key, String value) {
    properties.setProperty(key, value);
  }

}
