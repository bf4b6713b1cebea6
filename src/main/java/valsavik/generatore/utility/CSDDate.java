package valsavik.generatore.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Lettura di una data nel formato giorno/mese/anno (d/M/y).
 */
public class CSDDate {

    /**
     * Ritorna i millisecondi della data d/M/y; come Date.parse lancia
     * IllegalArgumentException se la data non si legge.
     */
    public static long dparse(String s) {
        if (s == null)
            throw new IllegalArgumentException("CSDDate : data non valida");
        try {
            return new SimpleDateFormat("d/M/y").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("CSDDate : data non valida " + s);
        }
    }
}
