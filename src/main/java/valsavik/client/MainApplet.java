package valsavik.client;

import java.applet.Applet;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Applet del collegamento strumenti: la pagina chiama trasmetti / ricevi,
 * che passano il lavoro ad AnalyserLink.
 */
public class MainApplet extends Applet {

	/**
	 * Apre la connessione alla pagina indicata, relativa alla cartella del documento
	 * dell'applet (es. collegamento_strumenti/trasmetti.jsp?id_strumento=1).
	 * La connessione accetta sia la lettura che l'invio di dati.
	 */
	public static HttpURLConnection getUrlConnection(URL docBase, String pagina) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(docBase, pagina).openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	public void trasmetti(String id_strumento, String descrizione, String modo_trasmissione, String percorso,
			String programma, String barcode, String porta, String velocita, String bit_dati, String bit_stop,
			String parita, String prg_iniziale, String tp_strumento, String punto_prelievo, String id_labor,
			String host, String nome_file) {
		AnalyserLink.trasmetti(this, id_strumento, descrizione, modo_trasmissione, percorso, programma, barcode,
				porta, velocita, bit_dati, bit_stop, parita, prg_iniziale, tp_strumento, punto_prelievo, id_labor,
				host, nome_file);
	}

	public void ricevi(String id_strumento, String descrizione, String modo_trasmissione, String percorso,
			String programma, String barcode, String porta, String velocita, String bit_dati, String bit_stop,
			String parita, String prg_iniziale, String tp_strumento, String punto_prelievo, String id_labor,
			String host, String nome_file) {
		AnalyserLink.ricevi(this, id_strumento, descrizione, modo_trasmissione, percorso, programma, barcode,
				porta, velocita, bit_dati, bit_stop, parita, prg_iniziale, tp_strumento, punto_prelievo, id_labor,
				host, nome_file);
	}
}
