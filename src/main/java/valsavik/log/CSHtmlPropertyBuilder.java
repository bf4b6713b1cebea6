/*
 * Reads a fixed set of localized strings from a CSSession into public fields, once, when the
 * object is constructed. Every key is the shared prefix plus a suffix, and a value equal to the
 * literal "???" is stored as an empty string. The presentation keys (files, CSS, images,
 * JavaScript) are read while the session status is temporarily PREVIEW. The database, message and
 * filter keys are read after the caller's status has been restored. getProperty does a live lookup
 * under the same prefix.
 */
package valsavik.log;

import valsavik.utility.CSSession;

public class CSHtmlPropertyBuilder {

  /**
   * Prepended to every key in both _buid_prop and getProperty, so the suffix "css_file" is looked
   * up as "registri_attivita.css_file".
   */
  private final String _prefix = "registri_attivita.";
  /**
   * Kept after construction because getProperty queries it on each call, so it reflects the
   * session's status at that moment rather than at construction.
   */
  private CSSession _ws;
  /**
   * Every public field is assigned before the constructor returns and is never refreshed
   * afterwards, so later changes in the session only show through getProperty.
   */
  public CSHtmlPropertyBuilder(CSSession workSession) {
    _ws = workSession;
    // Must run here; until it does, all public fields are null.
    _buid_prop();
  }

   /**
    * Reads in two phases that differ only in session status. Keys read between the status switch
    * and its restore resolve under PREVIEW, and the keys after the restore resolve under the
    * caller's own status.
    */
   private void _buid_prop() {
   // Saved so that the status the caller set can be put back once the presentation keys have been
   // read.
   int status = _ws.getStatus();
   // From here until the restore below, all lookups (main files, CSS, images, JavaScript handlers)
   // run with status PREVIEW.
   _ws.setStatus(CSSession.PREVIEW);

   //Proprietà principali
   this.css_file       = _getLocalString(_ws, _prefix + "css_file");
   // Each assignment goes through _getLocalString, so a "???" value here becomes "" rather than
   // being copied into the field.
   this.js_file        = _getLocalString(_ws, _prefix + "js_file");
   this.js_date_file        = _getLocalString(_ws, _prefix + "js_date_file");
   this.js_httpt_file       = _getLocalString(_ws, _prefix + "js_httpt_file");

   //Proprietà CSS
   this.class_colonne  = _getLocalString(_ws, _prefix + "css.class.colonne");
   // CSS keys share the sub-prefix "css.": tags under "css.tag." and classes under "css.class.",
   // for example "registri_attivita.css.class.titolo".
   this.class_titolo   = _getLocalString(_ws, _prefix + "css.class.titolo");
   this.tag_titolo     = _getLocalString(_ws, _prefix + "css.tag.titolo");
   this.tag_colonne    = _getLocalString(_ws, _prefix + "css.tag.colonne");
   this.tag_corpo      = _getLocalString(_ws, _prefix + "css.tag.corpo");
   this.class_corpo    = _getLocalString(_ws, _prefix + "css.class.corpo");
   this.class_corpo_alt= _getLocalString(_ws, _prefix + "css.class.corpo_alt");
   this.class_input    = _getLocalString(_ws, _prefix + "css.class.input");

   //Immagini
   this.img_help                = _getLocalString(_ws, _prefix + "img.help");
   // Most image keys come in groups of base, _over, _out and _down variants under "img."; the
   // _title keys and img.help stand alone.
   this.img_new                 = _getLocalString(_ws, _prefix + "img.new");
   this.img_new_over            = _getLocalString(_ws, _prefix + "img.new_over");
   this.img_new_out             = _getLocalString(_ws, _prefix + "img.new_out");
   this.img_new_down            = _getLocalString(_ws, _prefix + "img.new_down");
   this.img_edit                = _getLocalString(_ws, _prefix + "img.edit");
   this.img_edit_over           = _getLocalString(_ws, _prefix + "img.edit_over");
   this.img_edit_out            = _getLocalString(_ws, _prefix + "img.edit_out");
   this.img_edit_down           = _getLocalString(_ws, _prefix + "img.edit_down");
   this.img_delete              = _getLocalString(_ws, _prefix + "img.delete");
   this.img_delete_over         = _getLocalString(_ws, _prefix + "img.delete_over");
   this.img_delete_out          = _getLocalString(_ws, _prefix + "img.delete_out");
   this.img_delete_down         = _getLocalString(_ws, _prefix + "img.delete_down");
   this.img_conferma            = _getLocalString(_ws, _prefix + "img.conferma");
   this.img_conferma_over       = _getLocalString(_ws, _prefix + "img.conferma_over");
   this.img_conferma_out        = _getLocalString(_ws, _prefix + "img.conferma_out");
   this.img_conferma_down       = _getLocalString(_ws, _prefix + "img.conferma_down");
   this.img_annulla             = _getLocalString(_ws, _prefix + "img.annulla");
   this.img_annulla_over        = _getLocalString(_ws, _prefix + "img.annulla_over");
   this.img_annulla_out         = _getLocalString(_ws, _prefix + "img.annulla_out");
   this.img_annulla_down        = _getLocalString(_ws, _prefix + "img.annulla_down");
   this.img_conferma_big        = _getLocalString(_ws, _prefix + "img.conferma_big");
   this.img_conferma_big_over   = _getLocalString(_ws, _prefix + "img.conferma_big_over");
   this.img_conferma_big_out    = _getLocalString(_ws, _prefix + "img.conferma_big_out");
   this.img_conferma_big_down   = _getLocalString(_ws, _prefix + "img.conferma_big_down");
   this.img_annulla_big         = _getLocalString(_ws, _prefix + "img.annulla_big");
   this.img_annulla_big_over    = _getLocalString(_ws, _prefix + "img.annulla_big_over");
   this.img_annulla_big_out     = _getLocalString(_ws, _prefix + "img.annulla_big_out");
   this.img_annulla_big_down    = _getLocalString(_ws, _prefix + "img.annulla_big_down");
   this.img_new_title           = _getLocalString(_ws, _prefix + "img.new_title");
   this.img_edit_title          = _getLocalString(_ws, _prefix + "img.edit_title");
   this.img_delete_title        = _getLocalString(_ws, _prefix + "img.delete_title");
   this.img_conferma_title      = _getLocalString(_ws, _prefix + "img.conferma_title");
   this.img_annulla_title       = _getLocalString(_ws, _prefix + "img.annulla_title");

   //Gestione eventi JavaScript
   this.text_onchange  = _getLocalString(_ws, _prefix + "js.text_onchange");
   // JavaScript keys live under "js.", for example "registri_attivita.js.text_onblur".
   this.text_onblur    = _getLocalString(_ws, _prefix + "js.text_onblur");
   this.formatta_data  = _getLocalString(_ws, _prefix + "js.formatta_data");
   this.formatta_ora   = _getLocalString(_ws, _prefix + "js.formatta_ora");

   // Restores the caller's status; every key read after this line resolves under that status, not
   // under PREVIEW.
   _ws.setStatus(status);

   //Gestione database sottostante
   this.db_descrizione     = _getLocalString (_ws, _prefix + "db.descrizione");
   this.db_nome_tabella    = _getLocalString (_ws, _prefix + "db.nome_tabella");
   this.db_nome_vista_sel  = _getLocalString (_ws, _prefix + "db.nome_vista_sel");
   this.db_campi_intestaz  = _getLocalString (_ws, _prefix + "db.campi_intestaz");

   //Messaggi applicazione

   this.titolo_configurazione    = _getLocalString (_ws, _prefix + "configurazione.titolo");
   // Message keys use the sub-prefix "configurazione.", which does not match the field names; for
   // example, insert_msg_err comes from "configurazione.insert_msg_err".
   this.insert_msg_err           = _getLocalString (_ws, _prefix + "configurazione.insert_msg_err");
   this.edit_msg_err             = _getLocalString (_ws, _prefix + "configurazione.edit_msg_err");
   this.delete_msg               = _getLocalString (_ws, _prefix + "configurazione.delete_msg");
   this.delete_msg_err           = _getLocalString (_ws, _prefix + "configurazione.delete_msg_err");
   this.campi_obbligatori_msg    = _getLocalString (_ws, _prefix + "configurazione.campi_obbligatori_msg");

   //Filtro ricerca

   this.filtro_titolo       = _getLocalString (_ws, _prefix + "filtro.titolo");
   // Filter keys live under "filtro.", and some suffixes differ from the field names:
   // filtro_periodo reads "filtro.periodo", while filtro_eventi reads "filtro.filtro_eventi".
   this.filtro_eventi       = _getLocalString (_ws, _prefix + "filtro.filtro_eventi");
   this.filtro_dati         = _getLocalString (_ws, _prefix + "filtro.filtro_dati");
   this.filtro_periodo      = _getLocalString (_ws, _prefix + "filtro.periodo");
   this.filtro_tabella      = _getLocalString (_ws, _prefix + "filtro.tabella");
   this.filtro_da_data      = _getLocalString (_ws, _prefix + "filtro.da_data");
   this.filtro_a_data       = _getLocalString (_ws, _prefix + "filtro.a_data");
   this.filtro_da_ora       = _getLocalString (_ws, _prefix + "filtro.da_ora");
   this.filtro_a_ora        = _getLocalString (_ws, _prefix + "filtro.a_ora");
   this.filtro_operatore    = _getLocalString (_ws, _prefix + "filtro.operatore");
   this.filtro_campo        = _getLocalString (_ws, _prefix + "filtro.campo");
   this.filtro_valore_prec  = _getLocalString (_ws, _prefix + "filtro.valore_prec");
   this.filtro_valore_att    = _getLocalString (_ws, _prefix + "filtro.valore_att");
 }

 /**
  * Adds the prefix and asks the session directly under its current status, without the "???" to ""
  * mapping that the constructor's fields get. For example, getProperty("css_file") can return
  * "???" while the css_file field holds "".
  */
 public String getProperty(String prop) {
   return _ws.getLocalString(_prefix + prop );
 }

 //Proprietà principali
  public String css_file;
  /**
   * The public fields below are mutable and filled only by the constructor; any of them holds ""
   * where the session returned "???".
   */
  public String js_file;
  public String js_date_file;
  public String js_httpt_file;

  //Immagini
  public String img_help;
  /**
   * Image fields follow the same base/_over/_out/_down grouping as their keys.
   */
  public String img_new;
  public String img_new_over;
  public String img_new_out;
  public String img_new_down;
  public String img_edit;
  public String img_edit_over;
  public String img_edit_out;
  public String img_edit_down;
  public String img_delete;
  public String img_delete_over;
  public String img_delete_out;
  public String img_delete_down;
  public String img_conferma;
  public String img_conferma_over;
  public String img_conferma_out;
  public String img_conferma_down;
  public String img_annulla;
  public String img_annulla_over;
  public String img_annulla_out;
  public String img_annulla_down;
  public String img_conferma_big;
  public String img_conferma_big_over;
  public String img_conferma_big_out;
  public String img_conferma_big_down;
  public String img_annulla_big;
  public String img_annulla_big_over;
  public String img_annulla_big_out;
  public String img_annulla_big_down;
  public String img_new_title;
  public String img_edit_title;
  public String img_delete_title;
  public String img_conferma_title;
  public String img_annulla_title;
  //Proprietà CSS
  public String tag_titolo;
  /**
   * Read under PREVIEW status, like the image and file fields.
   */
  public String class_titolo;
  public String tag_colonne;
  public String class_colonne;
  public String tag_corpo;
  public String class_corpo;
  public String class_corpo_alt;
  public String class_input;

  //Gestione database sottostante
  public String db_descrizione;
  /**
   * Unlike the groups above, these are read under the caller's own status.
   */
  public String db_nome_tabella;
  public String db_nome_vista_sel;
  public String db_campi_intestaz;

  //Messaggi applicazione
  public String titolo_configurazione;
  /**
   * Read under the caller's status from keys under "configurazione.".
   */
  public String insert_msg_err;
  public String edit_msg_err;
  public String delete_msg;
  public String delete_msg_err;
  public String campi_obbligatori_msg;

  //Filtro ricerca
  public String filtro_titolo;
  /**
   * Read under the caller's status from keys under "filtro.".
   */
  public String filtro_eventi;
  public String filtro_dati;
  public String filtro_periodo;
  public String filtro_tabella;
  public String filtro_da_data;
  public String filtro_a_data;
  public String filtro_da_ora;
  public String filtro_a_ora;
  public String filtro_operatore;
  public String filtro_campo;
  public String filtro_valore_prec;
  public String filtro_valore_att;

  //Gestione eventi JavaScript
  public String text_onchange;
  /**
   * Read under PREVIEW status from keys under "js.".
   */
  public String text_onblur;
  public String formatta_data;
  public String formatta_ora;

  /**
   * Looks up the full key and maps the literal "???" to an empty string; any other value is
   * returned unchanged. For example, "???" gives "" and "abc" gives "abc".
   */
  private String _getLocalString(CSSession ws, String id) {
      String str = ws.getLocalString(id);
      if (str.equals("???"))
          str = "";

      return str;
  }
}
