package valsavik.web;

import valsavik.lang.CSString;
import valsavik.utility.CSSession;

import java.net.URLEncoder;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * contiene facility utilizzabili facilmente nelle pagine gestite dalla suite
 * strutturata in core e beans.
 */
public class I18nUtils
{

    private CSSession session;

    I18nUtils(CSSession session)
    {
        this.session = session;
    }

    /**
     * ritorna la stringa localizzata corrispondente alla chiave passata. In
     * modalita' di sviluppo viene concatenato un asterisco che funge da link
     * alla pagina di localizzazione della chiave.
     * 
     * @param id
     *            chiave del resourceBundle
     * @return la stringa localizzata + l'eventuale asterisco
     */
    public String html(String id)
    {
        return html(id, 0);
    }

    /**
     * @param noConfig
     *            forza cosa viene ritornato a seconda del valore passato :<br>
     *            0 = stringa localizzata + eventuale asterisco<br>
     *            1 = solo stringa localizzata, senza asterisco<br>
     *            2 = solo l'eventuale asterisco
     */
    public String html(String id, int noConfig)
    {
        if (noConfig == 2)
            return asterisk(id);
        else if (noConfig == 1)
            return CSString.htmlTrim(getLocalString(id));
        return CSString.htmlTrim(getLocalString(id)) + asterisk(id);
    }

    public String js(String id)
    {
        return CSString.jsEscape(getLocalString(id) + jsAsterisk(id));
    }

    public String url(String id)
    {
        return URLEncoder.encode(getLocalString(id));
    }

    protected String getLocalString(String id)
    {
        int status = session.getStatus();
        if (status == CSSession.SHOW_KEYS)
            return id;
        PropertyResourceBundle localStrings = session.getLocalStrings();
        try
        {
            return (localStrings == null) ? "" : CSString
                    .trim(localStrings.getString(id));
        }
        catch (MissingResourceException ex)
        {
            return "???";
        }
    }

    private String asterisk(String id)
    {
        String contextPath = CSString.trim(session.getContext().getProperty(
                "i18n_config.contextpath"));
        if (session.getStatus() == CSSession.CONFIG)
            return "<a target=loc href=" + contextPath + "/localize.jsp?key="
                    + URLEncoder.encode(id) + ">*</a>";
        return "";
    }

    private String jsAsterisk(String id)
    {
        if (session.getStatus() == CSSession.CONFIG)
            return " *(" + id + ")";
        return "";
    }
}
