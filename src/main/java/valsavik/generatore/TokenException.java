/*
 * Signals a lexer error. The int constructor prints a message for codes -1 and -2 (comment
 * delimiters) and -3 (string definition), and prints nothing for other codes.
 */
package valsavik.generatore;

public class TokenException extends Exception {

  public TokenException(){
  }

  public TokenException(int num) {
    switch(num){
      case -1:
        System.out.println("Errore di sintassi nella definizione commento inserito// al posto di //*");
        break;
      case -2:
        System.out.println("Errore di sintassi nella definizione commento inserito// al posto di*//");
        break;
      case -3:
        System.out.println("Errore di sintassi nella definizione di una stringa");
        break;
      }
  }
}
