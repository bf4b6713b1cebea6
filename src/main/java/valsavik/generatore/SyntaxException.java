/*
 * Signals a template syntax error; the int constructor prints its code.
 */
package valsavik.generatore;

public class SyntaxException extends Exception {

  public SyntaxException(int i) {
    super();
    System.out.println(i);
  }

  public SyntaxException() {
    super();
  }

}
