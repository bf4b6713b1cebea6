-- Tables used by the program (MariaDB).

-- utility/CSFileStore: files kept in the database (id_tabella 1 = report XML, 2 = compiled report, 3 = user manual)
CREATE TABLE IF NOT EXISTS t_store_file (
  id_tabella INT NOT NULL,
  chiave VARCHAR(100) NOT NULL,
  dt_store DATE,
  ora_store CHAR(5),
  user_id INT,
  nome_file VARCHAR(255),
  file_memo LONGBLOB,
  PRIMARY KEY (id_tabella, chiave)
);

-- righe del crontab lette da DbCrontabSource (scheduler nella web application)
CREATE TABLE IF NOT EXISTS cs_jcrontab (
  id_jcrontab INT NOT NULL PRIMARY KEY,
  cmd_jcrontab VARCHAR(500)
);

-- registro attivita': log dei campi (colonne nell'ordine posizionale di CSLog.logField)
CREATE TABLE IF NOT EXISTS t_log (
  data_evento DATE NOT NULL,
  ora_evento CHAR(8),
  id_operatore INT,
  nome_entita INT,
  chiave VARCHAR(255),
  campo VARCHAR(64),
  tp_operazione VARCHAR(20),
  messaggio VARCHAR(64),
  valore_prec TEXT,
  valore_att TEXT,
  INDEX (nome_entita, data_evento)
);

-- tabelle loggate (entita' modello/tabelle_per_log, colonne nell'ordine letto da SELECT *)
CREATE TABLE IF NOT EXISTS t_table (
  id_event CHAR(25),
  stato SMALLINT,
  cod_table SMALLINT NOT NULL PRIMARY KEY,
  descrizione VARCHAR(100),
  nome_tabella VARCHAR(64),
  fl_log CHAR(1),
  dt_cancel DATE,
  nome_vista_sel VARCHAR(64),
  campi_intestaz VARCHAR(255)
);

-- una tabella cancellata (stato 3, p_can_table) non e' piu' loggata
CREATE OR REPLACE VIEW cs_table AS
  SELECT cod_table, descrizione, nome_tabella, fl_log, nome_vista_sel, campi_intestaz
  FROM t_table WHERE stato <> 3;

-- opzioni (LogDump inserisce (null,1,'esportaLog','y',null))
CREATE TABLE IF NOT EXISTS t_option (
  id_option INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tp_option INT,
  opt_name VARCHAR(64),
  opt_value VARCHAR(255),
  opt_descr VARCHAR(255)
);

CREATE OR REPLACE VIEW cs_option AS SELECT opt_name, opt_value FROM t_option;

-- numeratori (CSUtility.getnewtid, nuovo cod_table)
CREATE TABLE IF NOT EXISTS tab_numeratori (
  cod_num VARCHAR(64) NOT NULL PRIMARY KEY,
  u_numero INT
);

-- entita' cliente del dizionario di esempio del generatore (example/generatore)
CREATE TABLE IF NOT EXISTS cliente (
  cod_cli CHAR(10) NOT NULL PRIMARY KEY,
  stato SMALLINT,
  ragsoc VARCHAR(40),
  attivo BIT
);

-- comuni: codice catastale per CSUtility.codfiscale, anche tabella di decodifica
CREATE TABLE IF NOT EXISTS v_comune (
  id_comune VARCHAR(10) NOT NULL PRIMARY KEY,
  des_comune VARCHAR(100),
  codfisc CHAR(4)
);

-- decodifiche generiche (Decodifica lenta di default, getFieldNameMaxSize)
CREATE TABLE IF NOT EXISTS v_decodifiche (
  field_name VARCHAR(64) NOT NULL,
  field_value VARCHAR(64) NOT NULL,
  mapping VARCHAR(255),
  cod_length INT,
  PRIMARY KEY (field_name, field_value)
);

-- codici dei tipi (CSType.init)
CREATE TABLE IF NOT EXISTS t_jtype (
  type_id INT NOT NULL PRIMARY KEY,
  type_name VARCHAR(64)
);

-- componenti negati a un profilo (CSAccessUtils.checkAccess)
CREATE TABLE IF NOT EXISTS cs_jcomponent_prof (
  jprof_id INT NOT NULL,
  jaccess_id VARCHAR(64) NOT NULL,
  jframe_id VARCHAR(64) NOT NULL,
  jcomponent_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (jprof_id, jaccess_id, jframe_id, jcomponent_id)
);

-- voci di menu concesse a un profilo (CSAccessUtils.checkNetworkAccess)
CREATE TABLE IF NOT EXISTS cs_jprof_access (
  jprof_id INT NOT NULL,
  jaccess_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (jprof_id, jaccess_id)
);

-- password usate in passato, cifrate con Encryption.Encrypt (CSPasswordManager)
CREATE TABLE IF NOT EXISTS cs_user_pwd (
  user_id INT NOT NULL,
  user_passwd VARCHAR(64) NOT NULL,
  PRIMARY KEY (user_id, user_passwd)
);

-- utenti (CSSession.checkConnection, CSAccessUtils.checkAccess)
CREATE TABLE IF NOT EXISTS cs_juser (
  user_id INT NOT NULL PRIMARY KEY,
  user_name VARCHAR(64)
);

-- profilo dell'utente (CSSession.setUserId)
CREATE TABLE IF NOT EXISTS cs_juser_prof (
  user_id INT NOT NULL PRIMARY KEY,
  jprof_id INT NOT NULL
);

-- password attuale dell'utente, cifrata con Encryption.Encrypt (CSPasswordManager)
ALTER TABLE cs_juser ADD COLUMN IF NOT EXISTS user_passwd VARCHAR(64);

-- azioni negate a un profilo (CSAccessUtils)
CREATE TABLE IF NOT EXISTS cs_jprof_action (
  jprof_id INT NOT NULL,
  action_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (jprof_id, action_id)
);

-- permessi di un profilo sui campi: H nascosto, R sola lettura (CSAccessUtils)
CREATE TABLE IF NOT EXISTS cs_jprof_field (
  jprof_id INT NOT NULL,
  field_id VARCHAR(64) NOT NULL,
  fl_permission CHAR(1),
  PRIMARY KEY (jprof_id, field_id)
);

-- catalogo degli accessi scritto da CSReadPropertiestmp (sql/jaccess.sql, jframe.sql, jcomponent.sql, jlink.sql)
CREATE TABLE IF NOT EXISTS t_jaccess (
  id_event CHAR(25),
  stato SMALLINT,
  jaccess_id VARCHAR(64) NOT NULL PRIMARY KEY,
  jaccess_name VARCHAR(100),
  dt_cancel DATE
);

CREATE TABLE IF NOT EXISTS t_jframe (
  id_event CHAR(25),
  stato SMALLINT,
  jaccess_id VARCHAR(64) NOT NULL,
  jframe_id VARCHAR(64) NOT NULL,
  jframe_name VARCHAR(100),
  jframe_type VARCHAR(64),
  fl_main CHAR(1),
  dt_cancel DATE,
  PRIMARY KEY (jaccess_id, jframe_id)
);

CREATE TABLE IF NOT EXISTS t_jcomponent (
  id_event CHAR(25),
  stato SMALLINT,
  jaccess_id VARCHAR(64) NOT NULL,
  jframe_id VARCHAR(64) NOT NULL,
  jcomponent_id VARCHAR(64) NOT NULL,
  jcomponent_name VARCHAR(100),
  jcomponent_type VARCHAR(64),
  dt_cancel DATE,
  PRIMARY KEY (jaccess_id, jframe_id, jcomponent_id)
);

CREATE TABLE IF NOT EXISTS t_jlink (
  id_event CHAR(25),
  stato SMALLINT,
  jaccess_id VARCHAR(64) NOT NULL,
  jframe_id VARCHAR(64) NOT NULL,
  jcomponent_id VARCHAR(64) NOT NULL,
  jlink_frame VARCHAR(64),
  dt_cancel DATE,
  PRIMARY KEY (jaccess_id, jframe_id, jcomponent_id)
);

-- statistiche: tipi, elenco, campi (modello/tipi_statistiche, elenco_statistiche, campi_statistiche)
CREATE TABLE IF NOT EXISTS t_tp_stat (
  id_event CHAR(25), stato SMALLINT, t_id_tp_stat SMALLINT NOT NULL PRIMARY KEY,
  t_descr_tp_stat VARCHAR(100), t_tabelle VARCHAR(255), t_join VARCHAR(1000), dt_cancel DATE
);
CREATE TABLE IF NOT EXISTS t_elenco_stat (
  id_event CHAR(25), stato SMALLINT, e_id_statistica VARCHAR(30) NOT NULL PRIMARY KEY,
  t_id_tp_stat SMALLINT, e_descr_stat VARCHAR(100), e_tp_output CHAR(1), e_condizioni VARCHAR(1000),
  e_nome_file VARCHAR(255), e_programma VARCHAR(255), e_fl_doppioni CHAR(1), dt_cancel DATE
);
CREATE TABLE IF NOT EXISTS t_campo_stat (
  id_event CHAR(25), stato SMALLINT, c_id_campo INT NOT NULL PRIMARY KEY, e_id_statistica VARCHAR(30),
  c_nome_campo VARCHAR(64), c_label VARCHAR(100), c_fl_filtro CHAR(1), c_val_filtro VARCHAR(255),
  c_fl_stampa CHAR(1), c_tp_codifica VARCHAR(30), c_ordine SMALLINT, c_ord_stampa SMALLINT,
  c_ord_raggruppa SMALLINT, c_lunghezza SMALLINT, c_allinea CHAR(1), dt_cancel DATE
);
-- campi loggati di una tabella (modello/campi_per_log)
CREATE TABLE IF NOT EXISTS t_campo_log (
  id_event CHAR(25), stato SMALLINT, c_id_campo INT NOT NULL PRIMARY KEY, cod_table SMALLINT,
  c_nome_campo VARCHAR(64), c_label VARCHAR(100), c_fl_stampa CHAR(1), c_ordine SMALLINT,
  c_fl_filtro CHAR(1), dt_cancel DATE
);
