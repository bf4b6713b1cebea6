package valsavik.client;

import valsavik.utility.CSBarcode;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRAbstractSvgRenderer;
import net.sf.jasperreports.engine.JRRenderable;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.renderers.Graphics2DRenderable;

/**
 * Codice a barre dei report: JRUtils.precompile sostituisce con getInstance la chiamata
 * it.businesslogic.ireport.barcode.BcImage.getBarcodeImage di iReport, con gli stessi argomenti.
 * Il codice viene disegnato con CSBarcode alla dimensione dell'immagine del report
 * (Graphics2DRenderable: gli esportatori lo disegnano direttamente).
 */
public class JRBarcode2 extends JRAbstractSvgRenderer implements Graphics2DRenderable {

	// tipo di iReport -> tipo di CSBarcode: 1 2of7, 2 3of9, 4 Codabar, 5 Code128, 6-8 Code128 A/B/C,
	// 9 Code39, 10 EAN128, 13 Int2of5; gli altri tipi sono disegnati come 3 of 9
	private static final int tipi[] = {CSBarcode.COD39, CSBarcode.CODABAR, CSBarcode.COD39, CSBarcode.COD39,
			CSBarcode.CODABAR, CSBarcode.COD128, CSBarcode.COD128A, CSBarcode.COD128B, CSBarcode.COD128C,
			CSBarcode.COD39, CSBarcode.COD128E, CSBarcode.COD39, CSBarcode.COD39, CSBarcode.ITF};

	private int tipo;
	private String testo;
	private boolean stampaTesto;
	private boolean checkSum;
	private int larghezza;
	private int altezza;

	public static JRRenderable getInstance(int type, Object text, boolean showText, boolean checkSum) {
		return getInstance(type, text, showText, checkSum, null, 0, 0);
	}

	/**
	 * applicationIdentifier non e' usato; width e height (0 = dimensione dell'immagine del report)
	 * danno la dimensione del codice. Un testo null non produce immagine.
	 */
	public static JRRenderable getInstance(int type, Object text, boolean showText, boolean checkSum,
			String applicationIdentifier, int width, int height) {
		if (text == null)
			return null;
		JRBarcode2 bc = new JRBarcode2();
		bc.tipo = type >= 0 && type < tipi.length ? tipi[type] : CSBarcode.COD39;
		bc.testo = text.toString();
		bc.stampaTesto = showText;
		bc.checkSum = checkSum;
		bc.larghezza = width;
		bc.altezza = height;
		return bc;
	}

	public Dimension2D getDimension(JasperReportsContext ctx) {
		return larghezza > 0 && altezza > 0 ? new Dimension(larghezza, altezza) : null;
	}

	public void render(Graphics2D grx, Rectangle2D rectangle) {
		CSBarcode.drawBarcode(tipo, grx, testo, rectangle, stampaTesto, checkSum);
	}
}
