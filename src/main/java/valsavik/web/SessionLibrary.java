package valsavik.web;

import valsavik.utility.CSAccessUtils;
import valsavik.utility.CSSession;

/**
 * Funzioni di utilita' legate ad una sessione di lavoro: date, permessi, stringhe localizzate.
 */
public class SessionLibrary
{
    public DateUtils date;
    public CSAccessUtils access;
    public I18nUtils i18n;

    public SessionLibrary(CSSession session)
    {
        date = new DateUtils(session);
        access = new CSAccessUtils(session);
        i18n = new I18nUtils(session);
    }
}
