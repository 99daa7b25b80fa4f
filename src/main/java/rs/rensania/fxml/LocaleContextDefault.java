/*
 * Holds a resource bundle and a locale set by callers, and formats messages from that bundle.
 */
package rs.rensania.fxml;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleContextDefault implements LocaleContext {

    private ResourceBundle resources = ResourceBundle.getBundle("locale/messages", new Locale("en"));    
    /**
     * Stays null until setLocale is called; it is not tied to the bundle.
     */
    private Locale locale;

    @Override
    public ResourceBundle getResources() {        
        return resources;
    }
    
    public void setResources(ResourceBundle resources) {
        this.resources = resources;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    @Override
    public Locale getLocale() {        
        return locale;
    }

    @Override
    public String getMessage(String key, Object... args) {        
        // A missing key throws MissingResourceException; args fill the placeholders, so "Total
        // {0}" with 5 gives "Total 5".
        return MessageFormat.format(resources.getString(key), args);
    }
}
