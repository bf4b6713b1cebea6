package valsavik.html;

/**
 * Coppia di delimitatori (sinistro e destro) di un blocco o di un valore.
 */
public class DelimSet
{
  public String left;
  public String right;

  public DelimSet(String left, String right)
  {
    this.left = left;
    this.right = right;
  }
}
