/*
 * Static Swing helpers for key bindings: removing a keystroke from an input map and every parent
 * map, making Escape close a window by sending it WINDOW_CLOSING, and printing the input and
 * action maps of a component and its parents to standard output.
 */
package valsavik.utility;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

public class CSSwingUtils
{
	/** Rimuove le associazioni con la keyStroke nell'InputMap specificato e negli eventuali parenti.
	 *
	 * @param c Componente di cui rimuovere la binding.
	 * @param keyCode Codice del key stroke (es.: KeyEvent.VK_B).
	 * @param modifiers Filtro per i modificatori (es.: KeyEvent.SHIFT_DOWN_MASK).
	 * @param condition Mappa d'ingresso di cui fare il remove .
	 */
	public static void removeKeyBinding(JComponent c,int keyCode,int modifiers,int condition)
	{
		InputMap im=c.getInputMap(condition);
		removeKeyBinding(im,keyCode,modifiers);
	}

	/**
	 * Uses the component's WHEN_FOCUSED input map.
	 */
	public static void removeKeyBinding(JComponent c,int keyCode,int modifiers)
	{
		InputMap im=c.getInputMap();
		removeKeyBinding(im,keyCode,modifiers);
	}

	public static void removeKeyBinding(InputMap im,int keyCode,int modifiers)
	{
		removeKeyBinding(im,KeyStroke.getKeyStroke(keyCode,modifiers));
	}

	public static void removeKeyBinding(InputMap im,KeyStroke ks)
	{
		// Walking the parent chain also removes bindings that the map only inherits.
		for(;im!=null;im=im.getParent()) im.remove(ks);
	}

	public static void closeWindowOnEscape(final Window w)
	{
		JPanel cp=null;
		// Frames, dialogs and JWindows get an Escape binding in the content pane's
		// WHEN_IN_FOCUSED_WINDOW map, which needs a JPanel content pane; other windows fall back
		// to a key listener on the window.
		if(w instanceof JFrame)
		{
			cp=(JPanel)((JFrame)w).getContentPane();
		}
		else if(w instanceof JDialog)
			cp=(JPanel)((JDialog)w).getContentPane();
		else if(w instanceof JWindow)
			cp=(JPanel)((JWindow)w).getContentPane();
		else
		{
			// Dispatching WINDOW_CLOSING leaves the outcome to the window's close operation and
			// listeners instead of disposing it here.
			w.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) { if(e.getKeyCode()==KeyEvent.VK_ESCAPE) w.dispatchEvent(new WindowEvent(w,WindowEvent.WINDOW_CLOSING)); } });
			return;
		}

		InputMap im=cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"esci");

		Action rv=new AbstractAction()
		{
	 		public void actionPerformed(ActionEvent e) { w.dispatchEvent(new WindowEvent(w,WindowEvent.WINDOW_CLOSING)); }
		};
		ActionMap am=cp.getActionMap();
		am.put("esci",rv);
	}

	public static void printAllBindings(JComponent cmp,int condition)
	{
		for(InputMap im=cmp.getInputMap(condition);im!=null;im=im.getParent())
		{
			KeyStroke[] keys=im.keys();
			if(keys!=null)
			{
				for(int i=0;i<keys.length;i++)
				{
					KeyStroke ks=keys[i];
					// Example: Ctrl+S prints as "Ctrl+S" padded to 30 characters, followed by the
					// bound action key.
					String sModif=ks.getModifiers()==0?"":(KeyEvent.getKeyModifiersText(ks.getModifiers())+'+');
					String sKS=sModif+KeyEvent.getKeyText(ks.getKeyCode());
					while(sKS.length()<30) sKS+=' ';
					System.out.println(sKS+"    =    "+im.get(ks));
				}
			}
			// The parent banner is printed after every map, including the last one.
			System.out.println("\n********************************");
			System.out.println("***** Parent InputMap **********");
		}
	}

	public static void printActionMap(JComponent cmp)
	{
		for(ActionMap am=cmp.getActionMap();am!=null;am=am.getParent())
		{
			Object[] ids=am.keys();
			if(ids!=null)
			{
				for(int i=0;i<ids.length;i++)
				{
					String id=ids[i].toString();
					System.out.println(id);
				}
			}
			System.out.println("\n********************************");
			System.out.println("***** Parent ActionMap **********");
		}
	}
}
