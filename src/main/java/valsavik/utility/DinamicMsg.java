/*
 * Loads a message class by name through reflection and fills its fields from parallel name/value
 * vectors or from a map. Text values are converted to int, short, long, BigDecimal with three
 * decimals, or SQL dates. It then invokes the message's sendMsg method. The static dinamicMsg path
 * does all of this in one call and reports any failure as false after printing it. The instance
 * path keeps the created message in a field, so callers construct it, then call populateFields
 * (chainable), then sendMsg with a non-null session.
 */
package valsavik.utility;

import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds one message instance for the instance API; the static methods create their own instance
 * and never read or write this field.
 */
public class DinamicMsg {
   
    /**
     * Set once by the constructor; populateFields writes into it, sendMsg invokes on it and
     * getMessageInstance hands it out.
     */
    private Object msg;

    
    /**
     * Resets the public fields before filling them and sends the message through the given
     * session.
     */
    public static boolean dinamicMsg(CSSession appSession, String messaggio,Vector campi,Vector  valori){
        return dinamicMsg(appSession,messaggio,campi,valori,true,true);
    }
    
    /**
     * Without a session the class is loaded with this class's loader and the no-argument sendMsg
     * is invoked.
     */
    public static boolean dinamicMsg(String messaggio,Vector campi,Vector  valori){
        return dinamicMsg(null,messaggio,campi,valori,true,true);
    }

    /**
     * With azzera false the values set by the new instance's constructor or initializers are kept
     * for the fields not named in campi.
     */
    public static boolean dinamicMsg(String messaggio,Vector campi,Vector  valori, boolean azzera){
        return dinamicMsg(null,messaggio,campi,valori,azzera,true);
    }

    /**
     * Returns true only when loading, filling and, if lancia, sending all finish without
     * exception. campi and valori are read by the same index, so if valori is shorter, elementAt
     * throws and the call ends in false.
     */
    public static boolean dinamicMsg(CSSession appSession, String messaggio,Vector campi,
                                     Vector  valori, boolean azzera, boolean lancia){
        Object msg="";
        boolean ret=true;
        try {
            //senza sessione si usa il class loader di questa classe
            ClassLoader loader=(appSession==null ? DinamicMsg.class.getClassLoader()
                                                 : appSession.getContext().getAppClassLoader());
            // newInstance needs an accessible no-argument constructor; any failure here lands in
            // the catch below and yields false.
            msg=Class.forName(messaggio,true,loader).newInstance();
            Field f[]=msg.getClass().getFields();
            Field f1=null;
            // Reset step: int and short fields are zeroed and any other public field is passed
            // null.
            if (azzera){
                for (int i=0;i<f.length;i++) {
                     f1=f[i];
                     if (f1.getType()==int.class) {
                         f1.setInt(msg,0);
                     }
                     else if (f1.getType()==short.class) {
                         f1.setShort(msg,(short)0);
                     }
                     else {
                        f1.set(msg,null);
                     }
                }
            }
            Object appo=null;
            // Each name is lowercased before lookup, so "Importo" targets the public field
            // "importo"; names with no matching public field are skipped by the empty catch.
            for (int i=0;i<campi.size();i++){
                appo=campi.elementAt(i);
                try {
                    f1=msg.getClass().getField(appo.toString().toLowerCase());
                    if (f1.getType()==int.class) {
                         // For int, short and long a blank value (after CSString.trim) means zero;
                         // otherwise the text is parsed, and a non-numeric string throws
                         // NumberFormatException, which aborts the whole call with false.
                         if ((CSString.trim(valori.elementAt(i)).equals(""))) {
                             f1.setInt(msg,0);
                         }
                         else {
                             f1.setInt(msg,Integer.parseInt(valori.elementAt(i).toString()));
                         }
                    }
                    else if (f1.getType()==short.class) {
                         if ((CSString.trim(valori.elementAt(i)).equals(""))) {
                             f1.setShort(msg,(short)0);
                         }
                         else {
                            f1.setShort(msg, (Short.parseShort(valori.elementAt(i).toString())));
                         }
                    }
                    else if (f1.getType()==long.class) {
                         if ((CSString.trim(valori.elementAt(i)).equals(""))) {
                             f1.setLong(msg,0);
                         }
                         else {
                            f1.setLong(msg, (Long.parseLong(valori.elementAt(i).toString())));
                         }
                    }         
                    else if (f1.getType() == java.math.BigDecimal.class) {
                        // Blank becomes "0", then the scale is fixed at three with half-up
                        // rounding: "12.3456" gives 12.346 and "" gives 0.000.
                        String numero = CSString.trim(valori.elementAt(i));
                        if (numero.equals("")) numero = "0";
                        java.math.BigDecimal ciccio = new java.math.BigDecimal(numero).
                                setScale(3, java.math.BigDecimal.ROUND_HALF_UP);
                        f1.set(msg,ciccio);
                    }
                   else if (f1.getType() == java.sql.Date.class) {
                    // A java.sql.Date is stored as is; a blank value leaves the field untouched,
                    // and other text is converted by CSDate.getDateSql.
                    if (valori.elementAt(i) instanceof java.sql.Date) {//se arriva già come data può direttamente settare il campo
                       f1.set(msg, valori.elementAt(i));
                    }
                    else
                      if (!CSString.trim(valori.elementAt(i)).equals(""))
                      {
                        f1.set(msg,CSDate.getDateSql(valori.elementAt(i).toString()));
                      }
                  }
                   else {
                          // Every other field type receives the value's string form; a null value
                          // leaves the field unchanged.
                          Object obj=valori.elementAt(i);
                          if (obj!=null) f1.set(msg, obj.toString());
                   }
                }
                catch (NoSuchFieldException ex) { }
            }
            
            // With a session sendMsg(CSSession) is looked up, without one the no-argument sendMsg;
            // if the method is missing, NoSuchMethodException makes the call return false.
            if (lancia) {
               if (appSession==null) {
                  msg.getClass().getMethod("sendMsg").invoke(msg);
               }
               else msg.getClass().getMethod("sendMsg", CSSession.class).
                   invoke(msg,appSession);
            }
        }
        catch (Exception ex) {
            // le eccezioni di sendMsg arrivano avvolte da Method.invoke
            if (ex instanceof InvocationTargetException && ex.getCause() instanceof Exception) ex=(Exception)ex.getCause();
            ret=false;
            // After unwrapping, a CSJsdEventException is reported by its message only, while any
            // other exception prints its full stack trace.
            if (ex instanceof CSJsdEventException)
            {
                System.out.println("Errore durante il lancio del messaggio "+messaggio);
                System.out.println(((CSJsdEventException)ex).getMessage());
            }
            else ex.printStackTrace();
         }
        
        return ret;
        
    }
    
    /**
     * Uses this class's loader rather than a session loader. ClassNotFoundException propagates,
     * instantiation errors are rethrown as RuntimeException, and no field is reset.
     */
    public DinamicMsg(String msgClassName) throws ClassNotFoundException {
        Class msgCls=Class.forName(msgClassName,true,getClass().getClassLoader());
        try {
            msg=msgCls.newInstance();
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InstantiationException ex) {
            throw new RuntimeException(ex);
        }
    }
     
    
    
    //rende normalizzata la mappa,
    //cioe' fa in modo che tutte le chiavi siano in lowercase
    private HashMap normalize(Map valori){
        // Keys differing only in case, such as "Nome" and "NOME", make the method throw
        // IllegalArgumentException; each entry is stored under its lowercased key.
        HashMap lowercaseMap=new HashMap();
        Iterator iter=valori.entrySet().iterator();
        while (iter.hasNext()){
           Map.Entry me=(Map.Entry)iter.next();
           String lowName=me.getKey().toString().toLowerCase().trim();
           if (lowercaseMap.containsKey(lowName)){
               throw new IllegalArgumentException("DinamicMsg : nome campo ripetuto con diverso case ("+me.getKey()+")."); 
           }
           lowercaseMap.put(me.getKey().toString().toLowerCase(),me.getValue());
        }
        return lowercaseMap;
    }
    
    /**
     * Walks the fields declared by the message class itself, not inherited ones, and returns this
     * so sendMsg can be chained. Map entries that are absent or null leave the field as it was.
     */
    public DinamicMsg populateFields(Map valori) {
        Field[] fields=msg.getClass().getDeclaredFields();
        valori=normalize(valori);
        String name=null;
        try {
           for (int i=0;i<fields.length;i++) {
                Field f1=fields[i];
                name=f1.getName();
                // Field names are compared as declared, so a field containing an uppercase letter
                // never matches a normalized key.
                Object value=valori.get(name);
                if (value==null) continue; //posso popolare solo i campi che vengono valorizzati 
                                           //dalla mappa
                try {
                    if (f1.getType()==int.class) {
                         if ((CSString.trim(value).equals(""))) {
                             f1.setInt(msg,0);
                         }
                         else {
                             f1.setInt(msg, Integer.parseInt(value.toString()));
                         }
                    }
                    else if (f1.getType()==short.class) {
                         if ((CSString.trim(value).equals(""))) {
                             f1.setShort(msg,(short)0);
                         }
                         else {
                            f1.setShort(msg, (Short.parseShort(value.toString())));
                         }
                    }
                    else if (f1.getType()==long.class) {
                         if ((CSString.trim(value).equals(""))) {
                             f1.setLong(msg,0);
                         }
                         else {
                            f1.setLong(msg, (Long.parseLong(value.toString())));
                         }
                    }         
                    else if (f1.getType() == java.math.BigDecimal.class) {
                        String numero = CSString.trim(value);
                        if (numero.equals("")) numero = "0";
                        java.math.BigDecimal ciccio = new java.math.BigDecimal(numero).
                                setScale(3, java.math.BigDecimal.ROUND_HALF_UP);
                        f1.set(msg,ciccio);
                    }
                    else if (f1.getType() == java.sql.Date.class) {
                       // A java.util.Date, including a java.sql.Date, is converted with
                       // CSDate.getDateSql. Any other non-empty value is assigned as is, so it
                       // must already be a java.sql.Date or set throws IllegalArgumentException.
                       if (value instanceof java.util.Date) {
                         //se arriva già come data viene convertita in data sql
                            f1.set(msg,CSDate.getDateSql((java.util.Date)value));
                       }
                      else if (!value.equals("")){
                        f1.set(msg,value);
                      }
                    }
                    else {
                      f1.set(msg, value.toString());
                    }
                }
                catch (IllegalAccessException ex) {
                    // An inaccessible field, such as a private one, is only logged and the loop
                    // goes on with the next field.
                    System.out.println("DinamicMsg: campo "+name+
                                       " inaccessibile nel messaggio "+msg.getClass().getName());
                }
            }
        }
        catch (IllegalArgumentException ex) {
            // Type mismatches and NumberFormatException (a subclass of IllegalArgumentException)
            // stop the loop, are logged with the field name and rethrown; fields already written
            // keep their new values. The duplicate-key exception from normalize is thrown before
            // this try and is not logged here.
            System.err.println("DinamicMsg: errore nella scrittura del campo "+name+
                               " del messaggio "+msg.getClass().getName()+".");
            throw ex;
        }
        return this;
    }
    
    public void sendMsg(CSSession appSession) throws CSJsdEventException,
                                                     InvocationTargetException {
        // Unlike the static path, this method never falls back to a no-argument sendMsg, so a
        // session is required.
        if (appSession==null) 
            throw new NullPointerException("DinamicMsg: appSession non può essere null!");
        String methodName="sendMsg";
        try {
            msg.getClass().getMethod(methodName, CSSession.class).
                invoke(msg,appSession);
        } catch (NoSuchMethodException ex) {
            // A missing or inaccessible sendMsg(CSSession) is only logged, and the method returns
            // normally without sending anything.
            System.err.println("DinamicMsg: metodo "+methodName+
                               " non trovato nel messaggio "+msg.getClass().getName());
        } catch (IllegalAccessException ex) {
            System.err.println("DinamicMsg: metodo "+methodName+
                               " inaccessibile nel messaggio "+msg.getClass().getName());
        } catch (InvocationTargetException ex) {
            System.err.println("DinamicMsg: errore nel lancio di "+
                               methodName+
                               " sul messaggio "+msg.getClass().getName()+".");
            // A CSJsdEventException raised by the message is rethrown unwrapped; any other cause
            // propagates still wrapped in InvocationTargetException.
            Throwable t=ex.getCause();
            if (t instanceof CSJsdEventException)
                throw (CSJsdEventException)t;
            else throw ex;
        }
    }
    
    /**
     * Returns the instance itself, so changes the caller makes to it affect what a later sendMsg
     * sends.
     */
    public Object getMessageInstance(){
        return msg;
    }
}
