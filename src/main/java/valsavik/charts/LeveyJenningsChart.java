package valsavik.charts;

import valsavik.lang.CSString;
import valsavik.utility.CSSession;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Draws a Levey-Jennings chart: one point per day, joined in order, over bands derived from VMin,
 * VTeo and VMax.
 */
public class LeveyJenningsChart {

  CSSession session;

  Vector Giorno; //Vettore contenente i giorni
  Vector Values; //Vettore contenente i valori
  Vector Dates; //Vettori utilizzati per la densità di punti
  Vector point; //oggetti punto

  Color bgColor; //background dell'immagine
  Color chartBgColor; //background del grafico
  Color vMed2DsColor; //colore della fascia che enfatizza i valori compresi tra -2 e +2 deviazioni standard
  Color vMedDsColor; //colore della fascia che enfatizza i valori compresi tra -1 e +1 deviazioni standard

  SimpleDateFormat sdf;

  double VMin;
  double VMax;
  double VTeo; //Valore teorico
  double VMed; //Valore medio
  double DS;
  double CV;
  double ScalaXPx; //Spazio fra le due orizzontali in pixel
  double ScalaYLog; //Spazio fra le due verticali in valori
  double Min; //Valore Minimo
  double Max; //Valore Massimo
  double CustomHeight; //Altezza esterna meno l'altezza del titolo
  double TitleHeight; //Altezza lettere in pixel del titolo
  double HeaderHeight; //Altezza dell'header (intestazione)
  double Bias; //Bias durante il calcolo medio
  double Value; //Valore
  int Y1; //Grid
  int Y2; //Grid
  int X1; //Grid
  int L; //Grid
  int selezionato; //per poter modificare il colore del punto quando va in modifica
  String Title; //titolo del grafico
  int Npunti; //Numero di punti del grafico
  int BTop; //Margini
  int BBottom; //Margini
  int BLeft; //Margini
  int BRight; //Margini
  int Cross; //Dimensione in pixel del margine "Cross" dal Traccia Grafico
  int DialWidth; //Tacche che spuntano dall'asse
  int p;
  boolean Graph; //Se è True viene disegnato il grafico semplificato
  boolean NarrowDates; //Se è True al posto delle date vengono stampati gli indici dei punti
  //perchè l'ampiezza del grafico è insufficiente
  boolean valid; // Se false rappresenta un immagine di ERRORE
  boolean stampaValori;

  int ScaleHeight; //Canvas Height
  int ScaleWidth; //Canvas Width

  /**
   * accessi holds java.sql.Date values and valori holds numeric strings. Both are read by index up
   * to accessi.size().
   */
  public LeveyJenningsChart(CSSession session, Vector accessi, Vector valori, double VMin, double VMax, double VTeo) {
    this(session, accessi, valori, VMin, VMax, VTeo, false);
  }

  public LeveyJenningsChart(CSSession session, Vector accessi, Vector valori, double VMin, double VMax, double VTeo, boolean stampaValori) {
    // Defaults are a white image, a yellow plot, a green outer band and a light green inner band.
    // A selezionato of -1 matches no point.
    this(session, accessi, valori, VMin, VMax, VTeo, stampaValori, Color.white, Color.yellow, new Color(0, 200, 0),
        new Color(128, 255, 128), -1);
  }

  public LeveyJenningsChart(CSSession session, Vector accessi, Vector valori, double VMin, double VMax, double VTeo, boolean stampaValori,
      Color bgColor, Color chartBgColor, Color vMed2DsColor, Color vMedDsColor, int selezionato) {

    this.session = session;
    this.VMin = VMin;
    this.VMax = VMax;
    this.VTeo = VTeo;
    this.bgColor = bgColor;
    this.chartBgColor = chartBgColor;
    this.vMed2DsColor = vMed2DsColor;
    this.vMedDsColor = vMedDsColor;
    this.stampaValori = stampaValori;
    this.selezionato = selezionato;
    this.Giorno = accessi;
    this.Values = valori;

    Npunti = Giorno.size(); //Numero punti

    sdf = session.lib.date.getDateFormat("shortDisplayDateFormat");

    point = new Vector();
    Dates = new Vector();

    this.valid = true;

    // Calcolo valore medio
    VMed = valorMedio(valori);
    // Calcolo deviazione standard
    DS = deviazioneStandard(valori, VMed);
    // Calcolo variazione percentuale
    CV = variazionePercentuale(DS, VMed);

    // The statistics are computed even with fewer than two points, but such a chart is marked
    // invalid and produces no image.
    if (Npunti < 2) {
      valid = false;
      return;
    }

  }

  /**
   * The plot area is painted first, then the VMin..VMax band, then an inner band halfway between
   * each limit and VTeo. For example, VMin 80, VTeo 100 and VMax 120 give an inner band of 90 to
   * 110.
   */
  void complex(Graphics g) {
    g.setFont(new Font("Arial", Font.BOLD, 10));
    Y1 = BTop;
    Y2 = ScaleHeight - BBottom - Cross - 1;
    X1 = BLeft + 1;
    L = ScaleWidth - (BLeft + BRight);

    Color vColor = chartBgColor;
    g.setColor(vColor);
    g.fillRect(X1, Y1, L, Y2 - Y1);

    double ds2max = VMax;
    double ds2min = VMin;
    Y1 = yConv(ds2max > Max ? Max : ds2max);
    Y2 = yConv(ds2min < Min ? Min : ds2min);
    X1 = BLeft + 1;
    L = ScaleWidth - (BLeft + BRight);
    vColor = vMed2DsColor;
    g.setColor(vColor);
    g.fillRect(X1, Y1, L, Y2 - Y1);

    double dsmax = VMax - (VMax - VTeo) / 2.0;
    double dsmin = VMin + (VTeo - VMin) / 2.0;
    Y1 = yConv(dsmax > Max ? Max : dsmax);
    Y2 = yConv(dsmin < Min ? Min : dsmin);
    X1 = BLeft + 1;
    L = ScaleWidth - (BLeft + BRight);
    vColor = vMedDsColor;
    g.setColor(vColor);
    g.fillRect(X1, Y1, L, Y2 - Y1);
    {
      float dash[] = {3.0f};
      ((Graphics2D) g).setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
      g.setColor(new Color(80, 80, 255));
      // These lines use the same colours as the legend squares: blue for the theoretical value,
      // red for the mean.
      g.drawLine(BLeft, yConv(VTeo), ScaleWidth - BRight, yConv(VTeo));
      g.setColor(Color.red);
      g.drawLine(BLeft, yConv(VMed), ScaleWidth - BRight, yConv(VMed));
      ((Graphics2D) g).setStroke(new BasicStroke(0));
    }

  }

  /**
   * Margins are reset on every call. Simplified mode widens the left margin for the labels that
   * simple() draws at x = 10.
   */
  private void drawGraph(Graphics g) {
    point.clear();
    BTop = 50;
    BBottom = 20;
    BLeft = 50;
    BRight = 50;

    if (Graph) {
      BLeft = 80;
      BRight = 30;
    }

    Cross = 10;
    DialWidth = 3;

    Bias = VMed - VTeo; //Calcolo Bias

    g.setFont(new Font("Arial", Font.BOLD, 10));

    // Stampa dati accessori
    g.setColor(Color.black);
    DecimalFormat decf = new DecimalFormat("0.0#");
    // Stampa i valori - Prima riga
    int h = g.getFontMetrics().getHeight() - 5;

    g.drawString(session.getLocalString("cq.vmin") + ": " + decf.format(VMin), BLeft + 15, 10);
    g.setColor(Color.black);
    g.drawString(session.getLocalString("cq.vmax") + ": " + decf.format(VMax), BLeft + 15, 25);
    g.setColor(Color.black);

    if (!Graph) {
      g.drawString(session.getLocalString("cq.vmed") + ": " + decf.format(VMed), BLeft + 115, 10);
      g.drawString(session.getLocalString("cq.vteo") + ": " + decf.format(VTeo), BLeft + 115, 25);
      g.drawString("Bias: " + decf.format(Bias), BLeft + 115, 40);
      g.setColor(Color.red);
      g.fillRect(BLeft + 100, 10 - h, h, h);
      g.setColor(Color.blue);
      g.fillRect(BLeft + 100, 25 - h, h, h);
      g.setColor(Color.black);
      g.drawString(session.getLocalString("cq.ds") + ": " + decf.format(DS), BLeft + 215, 10);
      g.drawString(session.getLocalString("cq.cv") + "%: " + decf.format(CV), BLeft + 215, 25);
    }

    //valore massimo e minimo
    Max = 0;
    // Max starts at 0, so when every value is negative the axis top stays at or above 0.
    Min = Double.MAX_VALUE;
    for (int p = 0; p < Npunti; p++) {
      double Value = Double.parseDouble(CSString.trim(Values.elementAt(p)));

      if (Value > Max)
        Max = Value;
      if (Value < Min)
        Min = Value;
    }

    // The range is widened to include both limits, so the bands fit inside it.
    if (VMax > Max)
      Max = VMax;

    if (VMin < Min)
      Min = VMin;

    Max += (Max - Min) / 10.0;

    // This uses the range already widened by the line above. For example, Min 80 and Max 120 become Max
    // 124 and Min 75.6.
    Min -= (Max - Min) / 10.0;

    ScalaYLog = (Max - Min) / 10.0;
    // This is an integer division before widening to double. For example, 300 px for 7 points
    // gives 42, not 42.86.
    ScalaXPx = (ScaleWidth - (BLeft + BRight)) / Npunti;

    // Disegna gli assi
    g.drawLine(BLeft, BTop, BLeft, ScaleHeight - BBottom);
    g.drawLine(BLeft - Cross, ScaleHeight - (BBottom + Cross), ScaleWidth - BRight, ScaleHeight - (BBottom + Cross));

    //tacche orizzontali
    for (int p = 10; p > 0; p--)
      g.drawLine(BLeft - DialWidth, yConv(ScalaYLog * p + Min), BLeft, yConv(ScalaYLog * p + Min));

    // Tacche verticali.
    for (int p = 0; p < Npunti; p++) //Tacche Vertic.
      g.drawLine(xConv(p), ScaleHeight - (BBottom + Cross - DialWidth), xConv(p), ScaleHeight - (BBottom + Cross));

    // Testi orizzontali
    DecimalFormat df = new DecimalFormat("0.0##");
    int x = 0, y = 0;
    for (int p = 0; p < 10; p++) {
      String testo = df.format(Min + ScalaYLog * p);

      x = BLeft - DialWidth - g.getFontMetrics().stringWidth(testo) - 3;

      y = yConv(ScalaYLog * p + Min) - (int) ((g.getFontMetrics().getHeight()) / 2.0);

      // The lowest label is moved left by Cross so it clears the horizontal axis, which extends
      // past BLeft.
      if (p == 0) //primo in basso
        x = BLeft - Cross - g.getFontMetrics().stringWidth(testo) - 3;

      g.drawString(testo, x, y + 8);
    } //for

    //testi verticali (date)
    NarrowDates = false;
    Dates.addElement(Giorno.elementAt(0));
    String testo = sdf.format((Date) Dates.elementAt(0));

    // The first date's width stands for every label. If all labels do not fit, point indices are
    // printed instead.
    if (ScaleWidth < BLeft + Cross + BRight + Npunti * g.getFontMetrics().stringWidth(testo))
      NarrowDates = true;

    for (int p = 0; p < Npunti; p++) {
      y = ScaleHeight - BBottom;
      if (NarrowDates) {
        testo = "" + p;
        x = xConv(p) - g.getFontMetrics().stringWidth(testo) / 2;
        g.drawString("" + p, x, y);
      }
      else {
        testo = sdf.format(Giorno.elementAt(p));
        x = xConv(p) - g.getFontMetrics().stringWidth(testo) / 2;
        g.drawString(testo, x, y);
      }
    }

    if (Graph)
      simple(g);
    else
      complex(g);

    // Punti e linee del grafico
    if (selezionato == 0)
      g.setColor(Color.white);
    else
      g.setColor(Color.red);
    int ovalSize = 4;
    // Drawing the first point on its own starts the polyline; the selected index is filled white,
    // the others red.
    int xold = xConv(0);
    int yold = yConv(Double.parseDouble("" + Values.elementAt(0)));
    g.fillOval(xold - ovalSize / 2, yold - ovalSize / 2, ovalSize, ovalSize);
    g.setColor(Color.black);
    if (stampaValori)
      g.drawString("" + (Values.elementAt(0)), xold, yold - ovalSize * 2);
    g.drawOval(xold - ovalSize / 2, yold - ovalSize / 2, ovalSize, ovalSize);
    point.addElement(new Point(xold, yold));

    g.setColor(Color.red);
    ((Graphics2D) g).setStroke(new BasicStroke((float) 0.7));
    for (int p = 1; p < Npunti; p++) {
      double Value = Double.parseDouble("" + Values.elementAt(p));
      g.setColor(Color.black);
      // Each segment is drawn before its end point, so the point's fill covers the line end.
      g.drawLine(xold, yold, xConv(p), yConv(Value));
      if (selezionato == p)
        g.setColor(Color.white);
      else
        g.setColor(Color.red);

      xold = xConv(p);
      yold = yConv(Value);
      g.fillOval(xold - ovalSize / 2, yold - ovalSize / 2, ovalSize, ovalSize);
      g.setColor(Color.black);

      if (stampaValori)
        g.drawString("" + Value, xold, yold - ovalSize * 2);
      g.drawOval(xold - ovalSize / 2, yold - ovalSize / 2, ovalSize, ovalSize);
      point.addElement(new Point(xold, yold));
    }
  }

  void simple(Graphics g) {
    int Y1 = BTop;
    int Y2 = ScaleHeight - BBottom - Cross - 1;
    int X1 = 1 + BLeft;
    int L = ScaleWidth - (BLeft + BRight);

    g.setColor(Color.red);
    g.fillRect(X1, Y1, L, Y2 - Y1);

    Y1 = yConv(VMax);
    Y2 = yConv(VMin);
    X1 = 1 + BLeft;
    L = ScaleWidth - (BLeft + BRight);

    g.setColor(Color.green);
    g.fillRect(X1, Y1, L, Y2 - Y1);

    String testo;
    g.setColor(Color.black);

    testo = session.getLocalString("cq.vmax");
    int x = 10;
    int y = yConv(VMax) - (int) ((g.getFontMetrics().getHeight()) / 2.0);

    g.drawString(testo, x, y);

    testo = session.getLocalString("cq.vmin");
    x = 10;
    y = yConv(VMin) - (int) ((g.getFontMetrics().getHeight()) / 2.0);

    g.drawString(testo, x, y);
  }

  /**
   * Centres point Num in its slot: point 0 lies at BLeft + ScalaXPx / 2.
   */
  int xConv(int Num) {
    return (int) Math.round(BLeft + ScalaXPx * (Num + 0.5));
  }

  /**
   * Maps Min to the x axis line at ScaleHeight - (BBottom + Cross) and Max to BTop.
   */
  int yConv(double V) {
    long UH = ScaleHeight - (BTop + BBottom + Cross); //UsableHeight
    return (int) Math.round(ScaleHeight - (BBottom + Cross) - UH / ((Max - Min)) * (V - Min));
  }

  public java.awt.image.BufferedImage getBufferedImageChart(int width, int height) {
    java.awt.image.BufferedImage image = null;
    try {
      if (!valid)
        return null;

      // construct the new image so we can draw on it
      image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D g2D = (java.awt.Graphics2D) image.getGraphics();
      java.awt.Rectangle rect = new java.awt.Rectangle(0, 0, image.getWidth(), image.getHeight());
      g2D.setClip(rect);
      //setta rendering hints
      g2D.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
      //disegna lo sfondo
      g2D.setPaint(bgColor);
      g2D.fill(rect);
      //setta il font
      int fontSize = 20;
      // drawGraph replaces this font with Arial bold 10 before drawing any text.
      g2D.setFont(new Font("Arial", Font.PLAIN, fontSize));
      //disegna la grafica
      disegnaGrafico(g2D, width, height);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return image;
  }

  public void writeBufferedImageAsPNG(OutputStream out, int width, int height) throws IOException {

    // If the chart is invalid or drawing failed, the image is null: that is a write error.
    java.awt.image.BufferedImage image = this.getBufferedImageChart(width, height);
    if (image == null)
      throw new IOException("Grafico non disponibile");
    ImageIO.write(image, "png", out);
  }

  void disegnaGrafico(Graphics g, int width, int height) {
    ScaleHeight = height;
    ScaleWidth = width;

    drawGraph(g);
  }

  /**
   * Values are trimmed before parsing. A non-numeric entry throws NumberFormatException from the
   * constructor.
   */
  double valorMedio(Vector val) {
    double valoreMedio = 0.0;

    for (int i = 0; i < val.size(); i++) {
      valoreMedio += Double.parseDouble(CSString.trim(val.elementAt(i)));
    }

    valoreMedio = valoreMedio / val.size();

    return valoreMedio;
  }

  double deviazioneStandard(Vector val, double valoreMedio) {
    double ds = 0.0;

    for (int i = 0; i < val.size(); i++) {
      ds += (Double.parseDouble(CSString.trim(val.elementAt(i))) - valoreMedio) * (Double.parseDouble(CSString.trim(val.elementAt(i))) - valoreMedio);
    }

    // This is the sample deviation, dividing by n - 1. For example, 2, 4 and 6 give a mean of 4
    // and DS 2.
    ds = ds / (val.size() - 1);
    ds = Math.sqrt(ds);

    return ds;
  }

  double variazionePercentuale(double ds, double valoreMedio) {
    // This is the coefficient of variation in percent. For example, DS 2 and a mean of 50 give 4.
    // A mean of 0 gives an infinite or NaN result.
    return ds * 100.0 / valoreMedio;
  }

  public boolean isValid() {
    return valid;
  }

}
