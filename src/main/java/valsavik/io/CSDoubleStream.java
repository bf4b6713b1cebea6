/*
 * Sends every write, flush and close to two output streams, os1 first and then os2, so both
 * receive the same bytes in the same order. An exception from os1 ends the call before os2 is
 * reached.
 */
package valsavik.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DoubleStream: uno stream di output che in realtà rappresenta due
 * stream (agisce come un tubo a te).
 */
public class CSDoubleStream extends OutputStream
{

  OutputStream os1, os2;

  public CSDoubleStream(OutputStream os1, OutputStream os2)
  {
    // Both targets are required; null is rejected here rather than at the first write.
    if (os1 == null || os2 == null)
      throw new NullPointerException("DoubleStream: Uno degli stream specificati è null.");
    this.os1 = os1;
    this.os2 = os2;
  }
  
  public void flush() throws IOException {
    os1.flush();
    os2.flush();
  }
  
  public void close() throws IOException {
    os1.close();
    os2.close();
  }
  
  public void write(int b) throws IOException {
    os1.write(b);
    os2.write(b);
  }
  
  public void write(byte[] buf) throws IOException {
    os1.write(buf);
    os2.write(buf);
  }
  
  public void write(byte[] buf, int off, int len) throws IOException {
    os1.write(buf, off, len);
    os2.write(buf, off, len);
  }

  
}
