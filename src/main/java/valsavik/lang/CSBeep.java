/*
 * Sounds the platform beep through the default AWT toolkit, either once or a given number of
 * times; main times one beep.
 */
package valsavik.lang;

public final class CSBeep {
	static public void beep() {
		java.awt.Toolkit.getDefaultToolkit().beep();
	}

	static public void beep(int beeps) {
		// A zero or negative count makes no sound.
		for (int i = 0; i < beeps; ++i)
			java.awt.Toolkit.getDefaultToolkit().beep();
	}

	public final static void main(String[] args) {
		long t = System.currentTimeMillis();
		java.awt.Toolkit.getDefaultToolkit().beep();
		System.out.println(System.currentTimeMillis() - t);
		System.exit(0);
	}
}
