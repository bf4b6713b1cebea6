/*
 * Locates and fills delimited markers in template text: getBlock finds the text between BLOCK_id
 * and ENDBLOCK_id markers, and replace substitutes one VALUE placeholder, optionally padded or cut
 * to a fixed width. Block offsets index the string that was searched, so a block found inside
 * another block's content is positioned relative to that content, as main shows when it repeats a
 * nested block. The overloads without a DelimSet use the shared # delimiters.
 */
package valsavik.html;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class Block 
{
  /**
   * start is the index of the opening marker and end the index just past the closing marker, so
   * substring(0, start) and substring(end) are the text around the whole block, both markers
   * excluded.
   */
  public int start, end;
  public String content;

  static DelimSet defaultDS = new DelimSet("#", "#");

  public Block(int start, int end, String content)
  {
    this.start = start;
    this.end = end;
    this.content = content;
  }

  /**
   *  Restituisce il blocco di codice che si trova tra
   * i markers BLOCK_<id> e ENDBLOCK_<id> nella sezione
   * document.
   */
  public static Block getBlock(String document, String id)
  {
    return getBlock(document, id, defaultDS);
  }

  public static Block getBlock(String document, String id, DelimSet ds)
  {
    String sStart = ds.left + "BLOCK_" + id + ds.right;
    String sEnd = ds.left + "ENDBLOCK_" + id + ds.right;
    // Only the first opening marker counts; no opening marker gives null, while an opening marker
    // without a closing one throws.
    int start = document.indexOf(sStart, 0);
    if (start == -1) return null;
    int end = document.indexOf(sEnd, start + sStart.length());
    if (end == -1) throw new RuntimeException("getBlock(): Il blocco " + id + " non è chiuiso!");
    return new Block(start, end + sEnd.length(),
                     document.substring(start + sStart.length(), end));
  }

  public static String replace(String s, String id, String newSegm)
  {
    return replace(s, id, newSegm, defaultDS);
  }

  /**
   * Placeholders look like left delimiter plus VALUE, optional width digits, one alignment letter,
   * an underscore, then the id and the right delimiter, e.g. #VALUE5R_A# or #VALUE_A#. Only the
   * first placeholder whose id matches is replaced; others are scanned past, and s comes back
   * unchanged if none matches.
   */
  public static String replace(String s, String id, String newSegm, DelimSet ds)
  {
    int startPH = 0;
    String tag = ds.left + "VALUE";
    int searchPH = 0;
    // each placeholder sizes its own copy of the value
    String origSegm = newSegm;
    while ((startPH = s.indexOf(tag, searchPH)) != -1)
    {
      newSegm = origSegm;
      searchPH = startPH + tag.length();
      char c;
      String num = "";
      int ndx = startPH + tag.length();
      // After this loop c is the first non-digit and serves as the alignment letter; with no
      // digits it is the underscore itself.
      while (Character.isDigit(c = s.charAt(ndx)))
      {
        num += c;
        ndx++;
      }
      if (num.length() > 0)
      {
        int size = Integer.parseInt(num);
        char fillChar = ' ';
        // The alignment letter must be followed by an underscore, otherwise this occurrence is
        // skipped.
        if (s.charAt(++ndx) != '_') continue;
        // With size 5, abc becomes two spaces plus abc with R and abc plus two spaces with any
        // other letter; with size 4, abcdef becomes cdef with R and abcd otherwise.
        if (newSegm.length() > size)
          newSegm = (c == 'R') ? newSegm.substring(newSegm.length() - size) : newSegm.substring(0, size);
        else while (newSegm.length() < size)
          newSegm = (c == 'R') ? fillChar + newSegm : newSegm + fillChar;
      }

      int endPH = s.indexOf(ds.right, ndx);
      if (endPH == -1) continue;
      // ndx points at the underscore here, so the id is read from the next character up to the
      // right delimiter.
      ndx++;
      if (s.substring(ndx, endPH).equals(id))
        return s.substring(0, startPH) + newSegm + s.substring(endPH + ds.right.length());
    }
    return s;
  }

  public static void main(String args[]) throws Exception
  {
    String template = "";
    BufferedReader br = new BufferedReader(new FileReader("c:\\templ.txt"));
    int c;
    while ((c = br.read()) != -1)
      template += (char) c;
    br.close();

    DelimSet ds = new DelimSet("/_", "_/");
    // Y is searched in X's content, so b2's offsets index b1.content; X is written ten times, each
    // with three copies of Y whose A placeholder gets x and y, from 00 to 92.
    Block b1 = getBlock(template, "X", ds);
    Block b2 = getBlock(b1.content, "Y", ds);

    FileWriter out = new FileWriter("c:\\processed.txt");
    out.write(template.substring(0, b1.start));
    for (int x=0; x<10; x++)
    {
      out.write(b1.content.substring(0, b2.start));
      for (int y=0; y<3; y++)
        out.write(replace(b2.content, "A", x + "" + y, ds));
      out.write(b1.content.substring(b2.end));
    }
    out.write(template.substring(b1.end));
    out.close();
  }
}
