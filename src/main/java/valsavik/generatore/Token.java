package valsavik.generatore;

/**
 * Token del template: tipo (Lexicon 1-9) e testo.
 */
public class Token
{
	int type;
	String value;

	Token(int type, String value)
	{
		this.type = type;
		this.value = value;
	}
}
