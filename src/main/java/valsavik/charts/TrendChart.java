/*
 * Draws a line chart of dated values into an RGB image, with a green band for a normal range and
 * red bands outside it, and can write the image as PNG. The constructor keeps a Vector of MyObject
 * points and marks the chart invalid when there are fewer than two. getBufferedImageChart clears
 * the image to white and calls disegnaGrafico. That method must run its steps in order: the date
 * pass fills x with tick positions and setValRif sets vmin, vmax and range. The scale, the normal
 * band and the points all read that state.
 */
package valsavik.charts;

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
import java.text.DecimalFormat;
import java.util.Vector;

import javax.imageio.ImageIO;

public class TrendChart
   {

	BufferedImage imgBuffer;

	int NPunti;
	int dimY, dimX;
    int top=10,left=10, right=10,bottom=10;
	int leftScale=50;

    int dotSize=10;

	/**
	 * Holds MyObject entries in display order; every drawing pass casts its elements to MyObject.
	 */
	Vector point=new Vector();
	Vector dots=new Vector();
	/**
	 * Integer pixel x of each tick, one per point and in the same order, so disegnaPunti must run
	 * after disegnaDate.
	 */
	Vector x=new Vector();
	Vector y=new Vector();
	/**
	 * vnormin and vnormax bound the normal range, and 0 means unset. vmax, vmin and range are
	 * written by setValRif and read by graphicValue and disegnaScala.
	 */
	double vnormax,vnormin,
	  vmax,vmin,range;
	boolean valid;


	/**
	 * One chart point; toString returns the date label, not the value.
	 */
	public static class MyObject {
		public String dt_accesso;
		public double valore;

		public MyObject(String dt_accesso, double val) {
			this.dt_accesso = dt_accesso;
			this.valore = val;
		}

		public String toString() {
			return this.dt_accesso;
	    }
    }


    public TrendChart(Vector v,double vnormin, double vnormax)
	{
      point = v;
	  this.vnormin = vnormin;
	  this.vnormax = vnormax;
	  NPunti = v.size();
      valid = true;

	  // With fewer than two points valid stays false and getBufferedImageChart returns null.
	  if (NPunti<2)
	    {
		  valid = false;
		  return;
        }
   }


    void disegnaGrafico(Graphics gfx, int width, int height)
	{
      dimX = width;
      dimY = height;

      disegna(gfx);
      disegnaDate(gfx, -15, 0, false);
      setValRif();                     // calcola v. rif, range, vmax, vmin
      disegnaScala(gfx);               //fa lo scalaggio:
	  disegnaValoriNormali(gfx, false);
      disegnaPunti(gfx, true);
   }


// draw the assi
public void disegna(Graphics gfx)
{
     gfx.setColor(Color.black);

       gfx.drawLine(leftScale-1, top, leftScale-1, dimY -bottom+10);
       gfx.drawLine(leftScale-10, dimY-bottom, dimX-right, dimY-bottom);
}


	void disegnaDate(Graphics gfx, int dimFont, int graphicOffset, boolean stampa)
	{
    double coordinate;
	int date;
	int alterna=0;
	int xoffset = left-dimFont;
	int yoffset = dimY - bottom + 15;
    // The division is done on ints before widening, so the step is truncated: with dimX 480 and 7
    // points, (480-50-10)/7 = 60 pixels per tick.
    coordinate = (dimX -leftScale-right)/point.size();

	date = leftScale+10;
	x.removeAllElements();
	System.out.print("date->"+date);



	for (int i=0; i<point.size(); i++)
    {
        // With more than 16 points neither branch runs, so only the tick marks are drawn, without
        // date labels.
        if ( point.size() <= 8)
        {
           gfx.drawString(((MyObject)point.elementAt(i)).dt_accesso,
                          date-xoffset,
                          yoffset);
        }
        else if ( point.size()>8 && point.size()<=16)
		{
		  // con molti punti le date vengono alternate su due righe
		  alterna = i%2;
          // Even indices are drawn 25 pixels lower, so neighbouring labels do not overlap.
          if (alterna==0)
             gfx.drawString(((MyObject)point.elementAt(i)).dt_accesso,
                            date-xoffset,
                            yoffset+25);
          else
             gfx.drawString(((MyObject)point.elementAt(i)).dt_accesso,
                            date-xoffset,
                            yoffset);
          alterna++;
		}

		gfx.drawLine(date, dimY-bottom, date, dimY-bottom+5);

        x.addElement(new Integer(date));
        date+=coordinate;
	}
}



	/**
	 * Each pass after the first draws the segment from the previous point to the current one, then
	 * the dot and value label of the previous point. The last point gets its own dot and label at
	 * j == size-1. Every dot centre is also added to dots.
	 */
	void disegnaPunti (Graphics gfx, boolean image)
	{
	 int c=0;
	 double yvalue=0;
	 double prevx=0, prevy=0;
	 dots.removeAllElements();
	 for (int j=0; j<point.size(); j++)
	    {
          yvalue = graphicValue(((MyObject)point.elementAt(j)).valore);
          c = ((Integer)x.elementAt(j)).intValue();
		 if (j==0)
		   {
		     prevy = yvalue;
			 prevx = c;
           }
		  else
            {

              // When image is false the segment and dot are gray; the label and anything drawn
              // afterwards are black.
              if (!image)
             		gfx.setColor(Color.gray);

              gfx.drawLine ((int)Math.round(prevx), (int)Math.round(prevy),
					          Math.round(c) , (int)Math.round(yvalue));

               gfx.fillOval ((int)Math.round(prevx-2), (int)Math.round(prevy-2), 4,4);
               gfx.setColor(Color.black);
			   dots.addElement(new Point((int)Math.round(prevx),(int)Math.round(prevy)));

			  // disegna quotazione del punto precedente
			   gfx.drawString(""+((MyObject)point.elementAt(j-1)).valore,
               (int)Math.round(prevx-7),(int)Math.round(prevy)-7);


			   prevy = yvalue;
			   prevx = c;

			   if (j == point.size()-1)
			     {
                              if (!image)
             		        gfx.setColor(Color.gray);

			       gfx.fillOval(Math.round(c-2), (int)Math.round(yvalue-2), 4,4);
			   	   dots.addElement(new Point(c,(int)Math.round(yvalue)));
			   	   gfx.setColor(Color.black);
			   	   gfx.drawString(""+((MyObject)point.elementAt(j)).valore,
			   		   Math.round(c-7),
			   		   (int)Math.round(yvalue)-7);
			    }
		    }
		}
	}


	void disegnaScala(Graphics gfx)
    {
      double coordinate;
      double val;
      int value;
      val = vmax;
      // The axis is split into 12 equal steps with 13 labels from vmax down. Each label drops by
      // range, and setValRif makes vmax-vmin exactly 12*range, so the last label is vmin.
      coordinate=(double)(dimY-bottom-top)/12;
      DecimalFormat df = new DecimalFormat("########.##");

      for (double i=0; i<13; i++)
      {
        value = (int)Math.round (i*coordinate+top);
		  gfx.drawString (df.format(val), leftScale - 35, value+3);

        //disegna solo tra leftScale-5 e leftScale
        gfx.drawLine(leftScale-5,value,leftScale,value);
        val-=range;
      }
   }
   /* disegna la zona entro cui e' valida la misura*/
	void disegnaValoriNormali (Graphics gfx, boolean stampa)
	{
       // A vnormin of 0 puts the lower edge at vmin, the bottom of the plot. With both limits 0
       // nothing is drawn.
       int y = graphicValue(vnormin==0?vmin:vnormin);
	   int y1 = graphicValue(vnormax);
       if (vnormax==0 && vnormin==0)
       	return;
       // In screen mode there is a green band between the limits and red above y1 and below y. In
       // print mode the limits are written as text with gray lines instead.
       if (!stampa)
        {
           gfx.setColor (new Color(156,207,156));
           gfx.fillRect(leftScale,y1,dimX-right-leftScale,y-y1);
           gfx.setColor(new Color(225, 97, 97));
           gfx.fillRect(leftScale, top, dimX-right-leftScale, y1-top);
           gfx.fillRect(leftScale, y, dimX-right-leftScale, dimY-bottom-y);
           gfx.setColor(Color.black);
           gfx.drawLine(leftScale, y, dimX-right, y);
           gfx.drawLine(leftScale, y1, dimX-right, y1);
        }	else
            {
              gfx.drawString("Vmax : " + vnormax, 15, y1);
              gfx.drawString("Vmin : " + vnormin, 15, y);
              gfx.setColor(Color.lightGray);
              gfx.drawLine(leftScale, y, dimX-right, y);
              gfx.drawLine(leftScale, y1, dimX-right, y1);
              gfx.setColor(Color.black);
            }
       }

    void setValRif()
    {

      double val=0,vmaxtmp=0,vmintmp=0;

       vmin=vmax=((MyObject)point.elementAt(0)).valore;

      for (int i=0; i<point.size(); i++)
      {
        val = ((MyObject)point.elementAt(i)).valore;

        if(val > vmax)
           vmax = val;

        // controllo valore piu' piccolo
        if(val < vmin)
           vmin = val;
      }

      // Normal limits that lie outside the data widen the scale so the band stays inside the plot.
      if( vnormax != 0 && vnormax > vmax)
        vmax = vnormax;

      if( vnormin != 0 && vnormin < vmin)
        vmin = vnormin;

      // valori tutti uguali: allargo la scala per non dividere per zero
      if (vmax == vmin)
        vmax = vmin + 1;

      //range rappresenta un decimo del range tra min e max
      range  = (vmax - vmin)/10;

      //calcolo il valore max e min secondo il range
      vmaxtmp = vmax + range;
      vmintmp = vmin - range;

     // Padding must not push a non-negative scale below zero. For data from 2 to 50, range is 4.8
     // and vmintmp is -2.8. So vmin becomes 0, range becomes 5 and vmax becomes 60, which gives
     // labels 60, 55, ..., 0.
     if(vmintmp < 0 && vmin >= 0)
       {
         vmin = 0;
         range = vmax/10;
         vmax += range*2;
       }
        else
         {
           // In the other case there is one range of padding on each side. For 20 to 80, range is
           // 6, so the scale runs from 86 down to 14, which is 12 steps of 6.
           vmax = vmaxtmp;
           vmin = vmintmp;
         }
    }
	/**
	 * Maps a value to a pixel row: vmax maps to top and vmin to dimY-bottom. It needs setValRif to
	 * have run, and vmax != vmin.
	 */
	int graphicValue(double grv)
	{
	    double unita = (dimY-top-bottom)/((vmax-vmin));
		double xyp = (vmax - grv)*unita+top;
		return (int)Math.round(xyp);
	}

	 public BufferedImage getBufferedImageChart(int width, int height)
	 {
		try
			{
			  // Returns null when the chart is invalid or drawing throws; writeBufferedImageAsPNG
			  // turns that null into an IOException.
			  if (!valid) return null;
               BufferedImage image = new BufferedImage(width, height,  BufferedImage.TYPE_INT_RGB);

			  Graphics2D g2D = (Graphics2D)image.getGraphics();
			  Rectangle rect = new Rectangle(0,0,image.getWidth(), image.getHeight());
			  g2D.setClip(rect);

		      g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			  g2D.setPaint(Color.white);
			  g2D.fill(rect);

			  g2D.setFont(new Font ("Arial", Font.PLAIN, 10));

              // The margins are taken off before drawing, so dimX and dimY are smaller than the
              // image.
              disegnaGrafico(g2D,width-right-left,height-top-bottom);

			  return image;
			}
		 catch (Exception e)
		 {
		 	e.printStackTrace();
		 	return null;
		 }
	 }


	 public void writeBufferedImageAsPNG(OutputStream out, int width, int height) throws IOException
	 {
	        BufferedImage image = getBufferedImageChart(width, height);
	        if (image == null)
	            throw new IOException("Grafico non disponibile");
	        ImageIO.write(image, "png", out);
      }

  	 public boolean isValid()
     {return valid;
     }

   }
