/*
 * Expands a template into a Java source file: tokens come from a Lexicon and parseText copies
 * literal text, replaces identifiers with values from the entity's global table, and handles
 * if/eq/ne/then/endif, include and for/from/to/do/endfor. Loops are repeated through qStack: while
 * a loop body is first read, getToken records each token in the top queue, and restartQueue makes
 * later iterations replay that queue. parseText needs current to hold the first token and output
 * to be open, and the constructor sets neither. skipText consumes a body without output, balancing
 * nested blocks.
 */
package valsavik.generatore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/** Template parser */
public class Syntax {
	
  /**
   * One QStackEle per active for loop; the top one belongs to the innermost loop.
   */
  Stack qStack = new Stack();
  Token current;
  Lexicon lex;
  DFileOutputStream output;
  Jsdobject object;
  String prjdir;
  String nomefile;	
  
  Syntax(String pathjavajsdbin,String prjoutdir,String prjdirectory,String text, String out, Jsdent obj) throws FileNotFoundException, IOException {
	nomefile = prjoutdir+out+".java";
    object = obj;
    prjdir = prjdirectory;
    lex=new Lexicon(pathjavajsdbin,prjoutdir,out+".java",obj);
  }


  /**
   * With no active loop reads straight from the lexicon. In replay mode returns the next recorded
   * token. Otherwise it pops the top element, fetches the token from the level below (an outer
   * loop's replay or the lexicon), appends it to that element's queue and pushes it back. For a
   * body "A endfor", the first pass records A and endfor and later passes return them from the
   * queue.
   */
  Token getToken() throws IOException {
	 if(qStack.empty()){
		 lex.nextToken();
		 return new Token(lex.tokentype,lex.token.toString());
	 }else {	 	
	  QStackEle top = (QStackEle)qStack.peek();
	  if (top.replay){
      return (Token)top.queue.elementAt(top.qIndex++);
	  }
      else{ 
        qStack.pop();
        Token  token = getToken();
        top.queue.addElement(token);
        qStack.push(top);
        return token;
      }
     }
  }

  /**
   * Makes the next getToken calls replay the innermost loop body from its first token.
   */
  void restartQueue() {
    QStackEle top = (QStackEle)qStack.peek();
    top.replay = true;
    top.qIndex = 0;
  }
 
  /**
   * Consumes tokens until one of endType with value endValue (any value if endValue is null). On a
   * syntax error it prints the offending token, skips to the next token and continues.
   */
  void parseText(int endType, String endValue) throws IOException {
    while ((current.type != endType) || (endValue != null && !endValue.equals(current.value))) {
      try {
        if (current.type == Lexicon.TRIVIAL_TEXT){ 
           // Literal text tokens carry two delimiter characters at each end, which are stripped.
           this.output.putString(current.value.substring(2, current.value.length()-2)); 
           current = getToken();
        }
        else {
          if (current.type == Lexicon.KEYWORD && current.value.equals("if")) {
            current = getToken();
            if (current.type == Lexicon.STRING || current.type == Lexicon.NUMBER || current.type == Lexicon.IDENTIFIER) {
              String c1 = getReplacement();
              if (current.type == Lexicon.KEYWORD && (current.value.equals("ne") || current.value.equals("eq"))) {
                String op = current.value.toString();
                current = this.getToken();
                if (current.type == Lexicon.STRING || current.type == Lexicon.NUMBER || current.type == Lexicon.IDENTIFIER) {
                  String c2 = getReplacement();
                  if (current.type == Lexicon.KEYWORD && current.value.equals("then")) {
                    boolean result = compare(op, c1, c2);
                    current = this.getToken();
                    if (result){
                       // Only the chosen branch's text is emitted; the current token is then the
                       // endif, replaced by the token after it.
                       parseText(Lexicon.KEYWORD, "endif");
                    }
                    else
                       skipText(Lexicon.KEYWORD, "endif");
                    current = getToken();
                  }
                  else
                    throw new SyntaxException(3);
                }
                else
                  throw new SyntaxException();
              }
              else
                throw new SyntaxException(2);
            }
            else
              throw new SyntaxException(1);
          }
          else {
            if (current.type == Lexicon.IDENTIFIER) {
                String c1 = getReplacement();
                this.output.putString(c1);
            }
            else {
              if (current.type == Lexicon.KEYWORD && current.value.equals("include")) {
                current = getToken();
                if (current.type == Lexicon.IDENTIFIER) {
                  String c2 = getReplacement();
                  //qui occorre distinguere se il campo elemento e' un meta.
                  if (current.type == Lexicon.META){
                  	// For a META include the next token is discarded and the following expression
                  	// is consumed without using its value.
                  	current=this.getToken();//scartare tutto il pezzo when .
                  	this.getReplacement();
                  	this.Runop(c2); //si aspetta un id
                  } else {
                    System.out.println("non e un meta");

                    this.filecopy(c2);
                  }
                }
                else
                  throw new SyntaxException(4);
              }
              else {
                if (current.type == Lexicon.KEYWORD && current.value.equals("for")) {
                  current = getToken();
                  if (current.type == Lexicon.IDENTIFIER) {
                    String indname = current.value.toString();
                    current = getToken();
                    if (current.type == Lexicon.KEYWORD && current.value.equals("from")) {
                      current = this.getToken();
                      String c2 = getReplacement();
                      if (current.type == Lexicon.KEYWORD && current.value.equals("to")) {
                        current = getToken();
                        String c3 = getReplacement();
                        if (current.type == Lexicon.KEYWORD && current.value.equals("do")) {
                          // Both bounds must be integer text, or an unchecked
                          // NumberFormatException stops parsing.
                          Integer valc2 = new Integer(c2);
                          setvar(indname, valc2);
                          Integer valc3 = new Integer(c3);
                          // The loop variable must already exist in the global table as an
                          // Integer, since setvar only updates existing entries. For "for i from 0
                          // to 3 do ... endfor" the body is expanded three times and i ends at 3;
                          // if the start is not below the end the body is skipped.
                          if (((Integer)object.global.get(indname)).intValue() >= valc3.intValue()) {
                            skipText(Lexicon.KEYWORD, "endfor");
                          }
                          else {
                            //top of the stack
                            qStack.push(new QStackEle(100));
                            while (((Integer)object.global.get(indname)).intValue() < valc3.intValue()) {
                              current = getToken();
                              parseText(Lexicon.KEYWORD, "endfor");
                              // The counter is advanced before the queue is restarted, so the
                              // replayed body sees the new value.
                              setvar(indname,new Integer(((Integer)object.global.get(indname)).intValue()+1));
                              this.restartQueue();
                            }
                            // After the pop, getToken reads past the last recorded endfor from the
                            // level below.
                            qStack.pop();
                          }
                          current = getToken();
                        }
                        else
                          throw new SyntaxException(8);
                      }
                      else
                        throw new SyntaxException(7);
                    }
                    else
                      throw new SyntaxException(6);
                  }
                  else
                    throw new SyntaxException(5);
                }
                else
                  throw new SyntaxException();
              }
            }
          }
        }
      }
      catch (SyntaxException e) {
        System.out.println("Errore di sintassi "+":"+current.value+current.type);
        current = getToken();
      }
    }
  }
 

  /**
   * Returns a string or number literal (quotes removed) or an identifier's value from the global
   * table, leaving current on the token after the expression. An identifier may be followed by [n]
   * and .field, e.g. "campi[2].nome" takes element 2 of the Vector "campi" and looks up "nome" in
   * its index. The index is itself resolved recursively, and a missing value yields "???".
   */
  String getReplacement() throws SyntaxException,IOException {

    if (current.type == Lexicon.STRING || current.type == Lexicon.NUMBER) {
      String c2;
      if (current.type == Lexicon.STRING)
        c2 = current.value.substring(1, current.value.length()-1);
      else
        c2 = current.value.toString();
      current = this.getToken();
      return c2;
    }
    else {
      if (current.type == Lexicon.META && current.type != Lexicon.IDENTIFIER)
        throw new SyntaxException();
      String c1 = current.value.toString();
         
	  Object obj = object.global.get(c1);
      current = this.getToken();
      while (current.type == Lexicon.KEYWORD && current.value.equals("[")) {//[
        current = this.getToken();
        if (current.type == Lexicon.NUMBER || current.type == Lexicon.IDENTIFIER) {
          String x = this.getReplacement();
          if (current.type == Lexicon.KEYWORD && current.value.equals("]")) {//]
            current = this.getToken();
            obj = ((Vector)obj).elementAt((new Integer(x)).intValue());
            if (current.type == Lexicon.KEYWORD && current.value.equals(".")) {//.
              current = this.getToken();
              if (current.type == Lexicon.IDENTIFIER) {//identifier
                c1 = current.value.toString();
                obj = ((Structbase)obj).index.get(c1);
                current = this.getToken();
              }
              else
                throw new SyntaxException();
            }
          }
          else
            throw new SyntaxException();
        }
        else
          throw new SyntaxException();
      }
      if (obj == null)
        return "???";
      else
        return obj.toString();
    }
  }


  /**
   * Changes only names already in the global table; unknown names are left absent.
   */
  void setvar(String indname, Integer val) {
    Integer indval = null;

    indval = (Integer)object.global.get(indname);
    if (indval != null) {
	  object.global.remove(indname);
      object.global.put(indname,val);
    }
  }


  /**
   * Only "eq" and "ne" can return true, comparing exact string contents.
   */
  boolean compare(String op, String c1, String c2) {
    if ((c1.equals(c2) && op.equals("eq")) || (!c1.equals(c2) && op.equals("ne"))) {
      return true;
    }
    else
      return false;
  }


  /**
   * Appends the file prjdir + c2 line by line to the output until the reader returns the line
   * "EOF"; a missing file or read error is only printed.
   */
  void filecopy(String c2) {
    try {
      DFileInputStream input = new DFileInputStream(prjdir+c2);
      try {
        String line = input.getline();
        while (!line.equals("EOF") ) {
           output.putline(line);
          line = input.getline();
        }
        input.close();
      }
      catch (IOException e) {
        System.out.println("Errore nella chiusura di "+prjdir+c2);
      }
    }
    catch (FileNotFoundException e) {
      System.out.println("Syntax File "+prjdir+c2+" non trovato");
    }
  }


  /**
   * Writes a constructor call such as "new Op1(m,this);" only when the name has no "(", matching
   * Operation, which generates no class for such names.
   */
  public void Runop(String c2) {
  
	  if(c2.indexOf("(")==-1){//se ce il parametro e' gia statico
	  	try {
        	this.output.putline("new "+c2+"("+"m"+",this);");
      	} catch (IOException e) {
        	System.out.println("Syntax File errore nella scrittura di"+nomefile);
      	}
      }
  }
 

  /**
   * Discards tokens up to the matching end token; a nested if or for is skipped whole, so its own
   * endif or endfor cannot end the outer skip.
   */
  void skipText(int endType, String endValue) throws IOException {
    while ((current.type != endType) || (endValue != null && !endValue.equals(current.value))) {
      if (current.type == Lexicon.KEYWORD && current.value.equals("if")) {
        current = getToken();
        skipText(Lexicon.KEYWORD, "endif");
        current = getToken();
      }
      else {
        if (current.type == Lexicon.KEYWORD && current.value.equals("for")) {
          current = getToken();
          skipText(Lexicon.KEYWORD, "endfor");
          current = getToken();
        }
        else
          current = getToken();
      }
    }
  }

}
