/*
 * Builds barcodes from a value string in two ways: getITFEncoding turns digits into a bracketed
 * Interleaved 2 of 5 text encoding, and drawBarcode renders a barcode onto a Graphics2D.
 * getITFEncoding pads the digits to even length, maps each two-digit pair through ITFConv and
 * wraps the result in parentheses. drawBarcode picks a barcode from the type constant, renders it
 * at 300 dpi and scales it to fill the given rectangle. There is no shared mutable state.
 */
package valsavik.utility;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;

public class CSBarcode
{

    public final static int COD128=0;
    public final static int COD39=1;
    public final static int ITF=2;
	public final static int CODABAR=3;
    public final static int COD128A=10;
    public final static int COD128B=11;
    public final static int COD128C=12;
    public final static int COD128E=13;
    /**
     * Indexed by the numeric value of a two-digit pair, so its 100 entries cover the pairs 00
     * through 99.
     */
    public final static String ITFConv[] =
    {
        "B{", "Jj", "Dj", "Li", "Bx", "Jw", "Dw", "Bn", "Jm", "Dm",
        "Qv", "Wd", "Sd", "Yc", "Qt", "Ws", "Ss", "Qh", "Wg", "Sg",
        "Ev", "Md", "Gd", "Oc", "Et", "Ms", "Gs", "Eh", "Mg", "Gg",
        "Uu", "[b", "Vb", "\\a", "Ur", "[q", "Vq", "Uf", "[e", "Ve",
        "Bv", "Jd", "Dd", "Lc", "Bt", "Js", "Ds", "Bh", "Jg", "Dg",
        "Ru", "Xb", "Tb", "Za", "Rr", "Xq", "Tq", "Rf", "Xe", "Te",
        "Fu", "Nb", "Hb", "Pa", "Fr", "Nq", "Hq", "Ff", "Ne", "He",
        "A|", "Il", "Cl", "Kk", "Az", "Iy", "Cy", "Ap", "Io", "Co",
        "Q{", "Wj", "Sj", "Yi", "Qx", "Ww", "Sw", "Qn", "Wm", "Sm",
        "E{", "Mj", "Gj", "Oi", "Ex", "Mw", "Gw", "En", "Mm", "Gm"
    };

    public static String getITFEncoding(String barcode)
    {
        if(barcode==null || barcode.trim().length()==0) return "";

        String
            encoded="";
        int
            n_ele,
            j;

        barcode=barcode.trim();

        // A leading zero gives every digit a partner, e.g. "123" becomes "0123" and yields the
        // pairs 01 and 23.
        if(barcode.length()%2==1)
            barcode= "0" + barcode;
        encoded ="(";
        j = 0;
        while(j < barcode.length() - 1)
        {
            // Only pairs of decimal digits give a valid index from 0 to 99 into ITFConv.
            n_ele = Integer.parseInt(barcode.substring(j,j+2));
            encoded = encoded + ITFConv[n_ele];
            j += 2;
        }
        encoded = encoded + ")";
		return encoded;
    }
    public static void drawBarcode(int barcodeType, Graphics2D grx, String barcode, Rectangle2D rectangle,boolean drawText,boolean requiresChecksum)
    {
        try
        {
            Barcode b=null;

            // Any type not matched below, including COD39, falls through to Code 39.
            if (barcodeType==COD128) b=BarcodeFactory.createCode128(barcode);
            else if (barcodeType==COD128A) b=BarcodeFactory.createCode128A(barcode);
			else if (barcodeType==COD128B) b=BarcodeFactory.createCode128B(barcode);
            else if (barcodeType==COD128C) b=BarcodeFactory.createCode128C(barcode);
            else if (barcodeType==COD128E) b=BarcodeFactory.createEAN128(barcode);
            else if (barcodeType==CODABAR) b=BarcodeFactory.createCodabar(barcode);
            else if (barcodeType==ITF)
            {
                barcode=barcode.trim();
                // Interleaved 2 of 5 encodes digits in pairs, so odd-length values get the same
                // zero padding as in getITFEncoding.
                if(barcode.length()%2==1)
                    barcode= "0" + barcode;
				b=BarcodeFactory.createInt2of5(barcode,requiresChecksum);
            }
            else
				b=BarcodeFactory.create3of9(barcode,requiresChecksum);

            b.setResolution(300);
            b.setDrawingText(drawText);

            // The antialiasing hint is left set on grx after drawing.
            if (drawText)
                grx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

            Dimension d=b.getSize();
            // Each axis is scaled separately to fill the rectangle, e.g. a 600x150 barcode in a
            // 300x75 rectangle gets 0.5 on both axes.
            double scaleX=rectangle.getWidth()/d.width;
            double scaleY=rectangle.getHeight()/d.height;

            // The old transform is restored after drawing, so later painting on grx is not shifted
            // or scaled.
            AffineTransform at_old=grx.getTransform();
            AffineTransform at=(AffineTransform)at_old.clone();
            at.translate(rectangle.getX(),rectangle.getY());
            at.scale(scaleX,scaleY);
            grx.setTransform(at);

            b.draw(grx,0,0);
            grx.setTransform(at_old);
        }
		catch(Exception e)
		{
			// Errors such as invalid data for the chosen symbology are only printed, so the caller
			// gets no drawing and no exception.
			e.printStackTrace();
		}
    }
}
