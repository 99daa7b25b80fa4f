/*
 * Supplies the resource bundle, locale and formatted messages for localized views.
 */
package rs.rensania.fxml;

import java.util.Locale;
import java.util.ResourceBundle;

public interface LocaleContext {
    
    ResourceBundle getResources();
    
    Locale getLocale();
    
    String getMessage(String key, Object ...args);
}
