package valsavik.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalyserLink  {

	private static String fs = System.getProperty("file.separator");
	private static String jspPath = "collegamento_strumenti/";


	/**
	 * Metodo statico utilizzato per trasmettere le richieste di analisi
	 * allo strumento
	 * 
	 * @param app			applet che svolge il collegamento
	 * @param id_strumento	identificativo dello strumento al quale collegarsi
	 * @param descrizione	descrizione dello strumento al quale collegarsi
	 * @param modo_trasmissione	S = seriale
	 * @param percorso		cartella dove vengono posizionati i file di trasmissione
	 * @param programma		programma presente sul client
	 * @param barcode		S o A = opzione -bc S, altrimenti -bc N
	 * @param porta         porta (com) associata allo strumento (solo se seriale)
	 * @param velocita      velocita' della porta di comunicazione (solo se seriale)
	 * @param bit_dati      bit di dati del protocollo di comunicazione (solo se seriale)
	 * @param bit_stop      bit di stop del protocollo (solo se seriale )
	 * @param parita        bit di parita' del protocollo (solo se seriale)
	 * @param prg_iniziale  numero iniziale di programma allo strumento / associato ai tipi di analisi
	 * @param tp_strumento  tipo dello strumento (H = host)
	 * @param punto_prelievo    identificativo del punto di prelievo
	 * @param id_labor      id associato al laboratorio
	 * @param host          indirizzo dello strumento per la comunicazione tcp/ip
	 * @param nome_file		nome file da utilizzare per il caricamento dello strumento
	 */
	public static void trasmetti(MainApplet app, String id_strumento, String descrizione,
			String modo_trasmissione, String percorso, String programma, String barcode,
			String porta, String velocita, String bit_dati, String bit_stop, String parita,
			String prg_iniziale, String tp_strumento, String punto_prelievo, 
			String id_labor, String host, String nome_file) {

		URL docBase = app.getDocumentBase();

		File dir = new File(System.getProperty("user.home"),"analyserLink");
		dir.mkdir();

		// comando come lista di argomenti: una cartella con spazi resta un solo argomento
		List<String> programma_esecuzione = new ArrayList<String>();

		if (!percorso.endsWith(fs)){
			percorso = percorso + fs;
		}
		
		if (programma.toUpperCase().indexOf(".BAT")!=-1){
			//eseguibile di tipo batch
			String osName = System.getProperty("os.name");
			if (osName.matches("^Windows 95$|^Windows 98$|^Windows Me$")){
				programma_esecuzione.addAll(Arrays.asList("command", "/C"));
			} else {
				programma_esecuzione.addAll(Arrays.asList("cmd", "/C", "start", "/wait", "cmd", "/C"));
			}
		}
		
		// argomenti per la richiesta della trasmissione
		programma_esecuzione.addAll(Arrays.asList(percorso+programma, "-t", id_strumento));

        if (percorso.length()>0)
          programma_esecuzione.addAll(Arrays.asList("-ph", percorso));
		
		if (modo_trasmissione.equals("S")){
			//trasmissione su porta seriale
			if (porta.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-po", porta));
			if (velocita.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-ba", velocita));
			if (bit_dati.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-db", bit_dati));
			if (bit_stop.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-sb", bit_stop));
			if (parita.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-pa", parita));
		}
		
		if (barcode.equals("S") ||  barcode.equals("A")){
			programma_esecuzione.addAll(Arrays.asList("-bc", "S"));
		} else{
			programma_esecuzione.addAll(Arrays.asList("-bc", "N"));
		}


		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;

		try {

			conn = MainApplet.getUrlConnection (docBase,   jspPath+"trasmetti.jsp"+
					"?id_strumento="+id_strumento);


			if ( tp_strumento.equals("H") ) {

				os = new FileOutputStream(new File(percorso+"FCR"+id_strumento));

				if (nome_file!=null && nome_file.trim().length()>0){
					//nome file fornito dall'utente
					os = new FileOutputStream(new File(percorso+nome_file));
				}
				
			} else {
				os = new FileOutputStream(new File(percorso+"FCT"+id_strumento));
			}

			//scrittura del file dal server in locale
			is = conn.getInputStream();
			int len;
			byte[] buffer = new byte[1024];
			while ( (len = is.read(buffer)) >0){
				os.write(buffer,0,len);
			}

		} catch (Exception e) {e.printStackTrace(); return;} // senza il file il programma non va eseguito
		finally {
			try {os.flush();os.close();} catch (Exception e){e.printStackTrace();}
			try {is.close();}         catch (Exception e){e.printStackTrace();}

			if ( conn!=null ) conn.disconnect();
		}



		if (programma.length()>0){
			try {
				System.out.println("exec->"+programma_esecuzione);

				Process proc = Runtime.getRuntime().exec(programma_esecuzione.toArray(new String[0])) ;
				proc.waitFor();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Metodo statico utilizzato per ricevere i dati dallo strumento
	 * 
	 * @param app			applet che svolge il collegamento
	 * @param id_strumento	identificativo dello strumento al quale collegarsi
	 * @param descrizione	descrizione dello strumento al quale collegarsi
	 * @param modo_trasmissione	S = seriale
	 * @param percorso		cartella dove vengono posizionati i file di trasmissione
	 * @param programma		programma presente sul client
	 * @param barcode		S o A = opzione -bc S, altrimenti -bc N
	 * @param porta         porta (com) associata allo strumento (solo se seriale)
	 * @param velocita      velocita' della porta di comunicazione (solo se seriale)
	 * @param bit_dati      bit di dati del protocollo di comunicazione (solo se seriale)
	 * @param bit_stop      bit di stop del protocollo (solo se seriale )
	 * @param parita        bit di parita' del protocollo (solo se seriale)
	 * @param prg_iniziale  numero iniziale di programma allo strumento / associato ai tipi di analisi
	 * @param tp_strumento  tipo dello strumento (P, M, H = host)
	 * @param punto_prelievo    identificativo del punto di prelievo
	 * @param id_labor      id associato al laboratorio
	 * @param host          indirizzo dello strumento per la comunicazione tcp/ip
	 * @param nome_file		nome file da utilizzare per il caricamento dello strumento
	 */
	public static void ricevi(MainApplet app, String id_strumento, String descrizione,
			String modo_trasmissione, String percorso, String programma, String barcode,
			String porta, String velocita, String bit_dati, String bit_stop, String parita,
			String prg_iniziale, String tp_strumento, String punto_prelievo, 
			String id_labor, String host, String nome_file) {

		URL docBase = app.getDocumentBase();

		File dir = new File(System.getProperty("user.home"),"analyserLink");
		dir.mkdir();

		// comando come lista di argomenti: una cartella con spazi resta un solo argomento
		List<String> programma_esecuzione = new ArrayList<String>();

		if (!percorso.endsWith(fs))
			percorso = percorso + fs;

		
		if (programma.toUpperCase().indexOf(".BAT")!=-1){
			//eseguibile di tipo batch
			String osName = System.getProperty("os.name");
			if (osName.matches("^Windows 95$|^Windows 98$|^Windows Me$")){
				programma_esecuzione.addAll(Arrays.asList("command", "/C"));
			} else {
				programma_esecuzione.addAll(Arrays.asList("cmd", "/C", "start", "/wait", "cmd", "/C"));
			}
		}

		programma_esecuzione.addAll(Arrays.asList(percorso+programma, "-r", id_strumento));

		
		if (percorso.length()>0)
          programma_esecuzione.addAll(Arrays.asList("-ph", percorso));
	
		if (modo_trasmissione.equals("S")){
			//trasmissione su porta seriale
			if (porta.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-po", porta));
			if (velocita.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-ba", velocita));
			if (bit_dati.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-db", bit_dati));
			if (bit_stop.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-sb", bit_stop));
			if (parita.length()>0)
				programma_esecuzione.addAll(Arrays.asList("-pa", parita));
		}

		if (barcode.equals("S") ||  barcode.equals("A")){
			programma_esecuzione.addAll(Arrays.asList("-bc", "S"));
		} else{
			programma_esecuzione.addAll(Arrays.asList("-bc", "N"));
		}


		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;


		// strumento di tipo P o M: viene prelevato il file di extrainfo
		if (tp_strumento.equals("P")|| tp_strumento.equals("M") ){
			os = null;
			is = null;
			try {
				conn = MainApplet.getUrlConnection (docBase,   jspPath+"extraFile.jsp"+
						"?id_strumento="+id_strumento);

				os = new FileOutputStream(new File(percorso+"FC"+( tp_strumento.equals("M")?"M":"S")+id_strumento));

				is = conn.getInputStream();
				int len;
				byte[] buffer = new byte[1024];
				while ( (len = is.read(buffer)) >0){
					os.write(buffer,0,len);
				}

			} catch (Exception e) {e.printStackTrace();}
			finally {
				try {os.flush();os.close();} catch (Exception e){e.printStackTrace();}
				try {is.close();}         catch (Exception e){e.printStackTrace();}

				if ( conn!=null ) conn.disconnect();
			}

		}



		if (programma.length()>0){
			try {

				System.out.println("exec->"+programma_esecuzione);
				Process proc = Runtime.getRuntime().exec(programma_esecuzione.toArray(new String[0])) ;
				proc.waitFor();
				
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}



		os = null;
		is = null;

		try {

			conn = MainApplet.getUrlConnection (docBase,   jspPath+"ricevi.jsp"+
					"?id_strumento="+id_strumento);


			conn.connect();


			if (tp_strumento.equals("H")){

				is = new FileInputStream(new File(percorso+"FCT"+id_strumento));
				
				if (nome_file!=null && nome_file.trim().length()>0){
					//nome file fornito dall'utente
					is = new FileInputStream(new File(percorso+nome_file));
				}

			}else
				is = new FileInputStream(new File(percorso+"FCR"+id_strumento));




			os = conn.getOutputStream();

			byte[] buffer = new byte[1024];

			while ( is.available()>0) {os.write(buffer,0,is.read(buffer));}
			os.flush();
			os.close();

			ObjectInputStream ois = new ObjectInputStream(conn.getInputStream());
			String s = (String) ois.readObject();
			if (!s.equals("##OK")){
				// risposta diversa da ##OK non gestita
			}
			ois.close();

		} catch (Exception e) {e.printStackTrace();}
		finally{
			//fine della chiamata al jsp
			try {is.close();}         catch (Exception e){e.printStackTrace();}


			if ( conn!=null ) conn.disconnect();
		}

		try{
			String path = docBase.getPath();
			if (tp_strumento.equals("H"))
				path = path.substring(0,Math.max(path.lastIndexOf('/')+1,0))+"host/framesImportazione.jsp?id_strumento="+id_strumento;
			else   
				path = path.substring(0,Math.max(path.lastIndexOf('/')+1,0))+jspPath+"framesRicezione.jsp?mode=ricezione&id_strumento="+id_strumento;
			URL url = new URL(docBase.getProtocol(),docBase.getHost(),docBase.getPort(),path);
			app.getAppletContext().showDocument(url,"Corpo");
		}catch (Exception e) {e.printStackTrace();}

	}

}
