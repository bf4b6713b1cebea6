/*
 * Splits template text into tokens one at a time: comments, quoted strings, digit runs,
 * identifiers, keywords, the single characters [ ] and ., end of input, and errors. The
 * constructor stores the two directory paths and builds a Jsdmodel from the project's model file,
 * printing any failure instead of throwing it. Each nextToken call starts from the lookahead
 * character left in ch and leaves the next unread character there.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Lexicon {

	String javajsdbin;
	String prjout;
	
	/**
	*	TIPI DI TOKENS POSSIBILI
	*/
	final static int TRIVIAL_TEXT=1;
	final static int STRING=2;
	final static int NUMBER=3;
	final static int IDENTIFIER=4;
	final static int KEYWORD=5;
	final static int SEPARATOR=6;
	final static int EOF_TEXT=7;
	final static int ERROR=8;
	final static int META=9;
	
	String digitrange=new String("0123456789");
	String alpharange=new String("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_$");
	String alphanumrange=
		new String("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_$@0123456789");
	String specialrange=new String("[].");
	String seprange=new String(" \t\r\n");

	/**
	* tipo di token riconosciuto all'ultima chiamata a <code>nextToken</code>
	*/
	public int tokentype;

	/**
	* testo del token riconosciuto all'ultima chiamata a <code>nextToken</code>
	*/
	public StringBuffer token;

	/**
	* contiene l'ultimo carattere letto dal file di input
	*/
	int ch;
	
	/**
	* riferimento al file di input
	*/
	DFileInputStream txt;

        /**
         * The model path joins prjoutdir, the project name, "/modello/" and nameclass as they are,
         * so prjoutdir must end with its own separator.
         */
        Lexicon(String pathjavajsdbin,String prjoutdir,String nameclass,Jsdent jsd)
		throws FileNotFoundException,IOException
    {
		super();
		
		javajsdbin=pathjavajsdbin;

		prjout=prjoutdir;

		try{
			String modelfile=prjoutdir+CSUtil.Read_Project_Name()+"/modello/"+nameclass;

			new Jsdmodel(modelfile,jsd);

		}
		catch(Exception e){e.printStackTrace();System.out.println("Eccezione in Lexicon "+e);}
	}

	public void close() throws IOException {
		txt.close();
	}

	/**
	 * Whitespace runs loop back, so the caller never receives a separator. On a TokenException
	 * with input left, the rest of the line is appended after a marker and the newline stays in ch
	 * for the next call. At end of input, the partial text is kept after an EOF marker. Both cases
	 * set ERROR.
	 */
	public void nextToken() throws IOException {

		do {

			token=new StringBuffer();
		
			try {

				if (ch=='/') {
					tokentype=TRIVIAL_TEXT;
					token.append((char)ch);
					if ((ch=txt.read())==-1)
						throw new TokenException(-1);
					// A slash must open a comment, so "/x" becomes an error token.
					if (ch!='*')
						throw new TokenException();
					commento: do {
						token.append((char)ch);
						if ((ch=txt.read())==-1)
							throw new TokenException(-1);
						while (ch=='*') {
							token.append((char)ch);
							if ((ch=txt.read())==-1)
								throw new TokenException(-2);
							if (ch=='/') {
								token.append((char)ch);
								ch=txt.read();
								break commento;
							}
						}
					} while (true);
				}
				else if (ch=='"') {
					tokentype=STRING;
					// No escapes are handled: the string ends at the next quote, and both quotes
					// are kept in the token.
					do {
						token.append((char)ch);
						if ((ch=txt.read())==-1)
							throw new TokenException(-3);
					} while (ch!='"');
					token.append((char)ch);
					ch=txt.read();
				}
				else if (digitrange.indexOf(ch)>=0) {
					tokentype=NUMBER;
					do {
						token.append((char)ch);
						// Input that ends right after the digits counts as premature EOF, so a
						// number or identifier at the very end comes back as ERROR.
						if ((ch=txt.read())==-1)
							throw new TokenException();
					} while (digitrange.indexOf(ch)>=0);
				}
				else if (alpharange.indexOf(ch)>=0) {
					tokentype=IDENTIFIER;
					do {
						token.append((char)ch);
						if ((ch=txt.read())==-1)
							throw new TokenException();
					} while (alphanumrange.indexOf(ch)>=0);
					// Compares the whole word after reading it, so "format" stays an identifier.
					if (token.toString().equals("for") ||
							token.toString().equals("from") ||
							token.toString().equals("to") ||
							token.toString().equals("do") ||
							token.toString().equals("endfor") ||
							token.toString().equals("if") ||
							token.toString().equals("then") ||
							token.toString().equals("endif") ||
							token.toString().equals("include") ||
							token.toString().equals("eq") ||
							token.toString().equals("ne"))
						tokentype=KEYWORD;
					else if(token.toString().equals("metamsg")){
						tokentype=META;
					}
				}
				else if (specialrange.indexOf(ch)>=0) {
					tokentype=KEYWORD;
					token.append((char)ch);
					ch=txt.read();
				}
				else if (seprange.indexOf(ch)>=0) {
					tokentype=SEPARATOR;
					do {
						token.append((char)ch);
						ch=txt.read();
					} while (seprange.indexOf(ch)>=0);
				}
				else if (ch==-1)
					tokentype=EOF_TEXT;
				else
					// carattere non riconosciuto: viene saltato
					ch=txt.read();
			}
			catch (TokenException te) {
				if (ch!=-1) {
					token.insert(0,"INVALID TEXT SKIPPED UNTIL EOL: ");
					do {
						token.append((char)ch);
					} while ((ch=txt.read())!=-1 && ch!='\n');
				}
				else
					token.insert(0,"PREMATURE EOF FOUND AFTER TEXT: ");
				tokentype=ERROR;
			}
		} while (tokentype==SEPARATOR);
	}
}
