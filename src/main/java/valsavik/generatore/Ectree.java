package valsavik.generatore;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

public class Ectree {
	private Vector nodes, links;
	private int status_code = 0;
	public Node root;
	public Node nodemsg;
	String rootname, label_msg;
	public int count_lap = 1;

	Ectree(DFileInputStream file) throws IOException {

		String s;
		Integer i;
		int p2, p3;
		Node n;
		Link l;
		int count_id = 0;

		nodes = new Vector();
		links = new Vector();

		s = file.getline();

		// The first 10 lines are skipped; a line equal to "EOF" ends parsing anywhere.
		while (s.compareTo("EOF") != 0) // salta l'intestazione
			if (++count_id == 10)
				break;
			else
				s = file.getline();

		s = file.getline();

		while (s.compareTo("EOF") != 0) {

			if (s.length() > 3 && s.charAt(1) == ',' && s.charAt(2) == '\"') { // nodo

				p2 = s.charAt(0);

				// Type '0' is not a node: only the line after it is skipped.
				if (p2 == '0') // sezione currentpoint
					s = file.getline();

				else { // tipo del nodo

					n = new Node();
					n.T = s.charAt(0);
					s = file.getline(); // stringa contenente coordinate

					if (s.compareTo("EOF") != 0) {
						p2 = s.indexOf(',');
						i = new Integer(s.substring(0, p2));
						// Coordinates are cast to short, and nodes are later matched to link ends
						// by exact coordinates.
						n.x = (short)i.intValue();
						i = new Integer(s.substring(p2 + 1));
						n.y = (short)i.intValue();
					}

					s = file.getline(); // linea vuota
					s = file.getline(); // nome

					if (s.compareTo("EOF") != 0) {
						n.name = new String(s);
						// Drops the first and last character, the quotes. A "(" needs a matching
						// ")" holding a short, or the parse throws.
						n.name = n.name.substring(1, n.name.length() - 1);
						if (n.name.indexOf("(") != -1)
							n.stato = Short.parseShort(n.name.substring(n.name.indexOf("(") + 1, n.name.indexOf(")")));
					}

					// Skips 3 information lines after the name.
					count_id = 0;
					s = file.getline();
					while (s.compareTo("EOF") != 0) // salta le informazioni
						if (++count_id == 3)
							break;
						else
							s = file.getline();

					s = file.getline(); // si posiziona sulla riga successiva
					// al nodo appena trovato
					nodes.addElement(n);
				}
			} else if (s.length() > 3 && s.charAt(0) == '\"' && s.charAt(1) == 'D') { // link
																							// (rappresentato
																							// attraverso
																							// 2
																							// nodi)

				l = new Link();
				s = file.getline(); // ottiene la riga con le coordinate
				// This line must hold "x1,y1,x2,y2".
				s = file.getline(); // ottiene la riga con la stringa
				if (s.compareTo("EOF") != 0) {
					s = new String(s);
					p2 = s.indexOf(',');
					i = new Integer(s.substring(0, p2));
					l.x1 = (short)i.intValue();
					s = s.substring(p2 + 1);
					p2 = s.indexOf(',');
					i = new Integer(s.substring(0, p2));
					l.y1 = (short)i.intValue();
					s = s.substring(p2 + 1);
					p3 = s.indexOf(',');
					i = new Integer(s.substring(0, p3));
					l.x2 = (short)i.intValue();
					s = s.substring(p3 + 1);
					i = new Integer(s);
					l.y2 = (short)i.intValue();
				}

				// Skips 6 information lines after a link.
				count_id = 0;
				s = file.getline();
				while (s.compareTo("EOF") != 0) // salta le informazioni
					if (++count_id == 6)
						break;
					else
						s = file.getline();

				s = file.getline(); // si posiziona sulla riga successiva al
									// link appena trovato
				links.addElement(l);
			} else
				s = file.getline(); // riga non riconosciuta
		}
	}

	/**
	 * Attaches to curr every unvisited node linked to (x,y), in ascending x of the far end; ties
	 * keep the first link found. Links and nodes are removed as used, so neither can be attached
	 * twice.
	 */
	private void build(Node curr, Vector nodes, Vector links, short x, short y) throws Dexception {

		short cx, cy; // coordinate del nodo da scegliere fra quelli da
		// collegare al nodo curr
		int n_curr_link = 0;

		Node p, child;
		Link el;

		while (true) {

			boolean good_next = false; // indicazione di trovato il prossimo
			// nodo figlio del nodo corrente (quello che
			// ha l'ascissa piu' piccola)
			cx = cy = 0;

			for (int i = 0; i < links.size(); i++) { // scorre i link

				el = (Link)links.elementAt(i);
				boolean prev = (el.x1 == x && el.y1 == y);

				if (prev || (el.x2 == x && el.y2 == y)) { // alla ricerca dei
					// nodi figli di
					// prevnode

					short cur_x = (prev ? el.x2 : el.x1);
					short cur_y = (prev ? el.y2 : el.y1);

					// se trovo un link e non l'ho ancora trovato (e quindi me
					// lo memorizzo
					// temporaneamente) oppure l'ho gia' trovato ma la sua x e'
					// piu' piccola di
					// quella gia' trovata, allora lo prendo.
					if (!good_next || (good_next && cur_x < cx)) {
						cx = cur_x;
						cy = cur_y;
						n_curr_link = i;
					}

					good_next = true;
				}
			}

			if (!good_next) {
				if (curr.T == '5') { // se è un evento...
					if (curr.name.length() > 0 && (curr.name.charAt(0) == '\"' && curr.name.charAt(1) == '-' || curr.name.charAt(0) == '-')) // se è un
						// nulla...
						curr.T = '0';
					else if (curr.name.trim().length() > 0 && curr.name.equals("BREAK") || curr.name.equals("\"BREAK\"")) { // se è un
						// break...
						if (curr.f == null || curr.f.T != '2' || curr.f.f == null || curr.f.f.T != '4' || curr.f.f.fc != curr.f.lb || curr.f.f.lc != curr.f
								|| curr.f.fc != curr) // se l'uso non è
							// corretto
							throw new Dexception("Utilizzo non corretto del blocco BREAK");
						curr.T = '7';
					} else {
						// States run from 1 to 32 per tree; the 33rd event throws. The BitSets of
						// 33 bits hold indexes 1..32.
						if (++status_code > 32)
							throw new Dexception("Non e' possibile gestire piu' di 32 eventi per entita'");

						else {
							curr.i = status_code;
							curr.state = status_code;
						}
					}
				}
				return;
			}

			// Removing the link first keeps the child's own recursion from walking back to curr.
			links.removeElementAt(n_curr_link);
			int i;
			for (i = 0; i < nodes.size(); i++)
				if (((Node)nodes.elementAt(i)).x == cx && ((Node)nodes.elementAt(i)).y == cy)
					break;

			// The target node was already attached or never existed: the link is dropped and the
			// search goes on.
			if (i == nodes.size()) {
				System.out.println("link senza destinazione a partire da " + curr.name);
				continue;
			}

			p = (Node)nodes.elementAt(i);
			child = new Node();
			child.i = 0;
			child.C = 0;

			// C is read before it is incremented, so O is the 0-based sibling order: 0, 1, 2...
			child.O = curr.C; // individua il numero d'ordine del nodo
			// child in base all'ascissa x del nodo di cui non viene
			// effettuato il collegamento con child (serve per il
			// blocco ELSEBUT)

			child.T = '5';
			child.name = p.name;
			child.fc = null;
			child.lc = null;
			child.lb = curr.lc;
			child.nb = null;
			child.f = curr;
			child.N = new BitSet(33); // segnala i possibili successori del
			// nodo child
			child.P = new BitSet(33);
			child.B = new BitSet(33);
			child.ops = new Vector();

			child.state = 0;
			child.stato = p.stato;
			child.root = rootname;
			curr.C = (short)(curr.C + 1);

			if (curr.fc == null)
				curr.fc = child;

			if (curr.lc != null)
				curr.lc.nb = child;

			curr.lc = child;

			// The first child fixes the parent's type ('2'/'3' gives '2', '4' gives '4', '5' gives
			// '3'); later siblings must agree with it or a Dexception is thrown.
			switch (p.T) {

				case '1':
					throw new Dexception("il diagramma contiene piu' di una radice");

				case '2':
				case '3':
					if (curr.T == '5') {
						curr.T = '2';
					} else if (curr.T != '2')
						throw new Dexception("il tipo del nodo " + p.name + " e' incongruente" + " con il tipo del nodo padre o dei nodi fratello");
					break;

				case '4':
					if (curr.T == '5') {
						curr.T = '4';
					} else if (curr.T != '4')
						throw new Dexception("il tipo del nodo " + p.name + " e' incongruente" + " con il tipo del nodo padre o dei nodi fratello");
					break;

				case '5':
					if (curr.T == '5') {
						curr.T = '3';
					} else {
						throw new Dexception("il tipo del nodo " + p.name + " e' incongruente" + " con il tipo del nodo padre o dei nodi fratello");
					}
					break;

				case '6':
					// curr.fc was set above, so it is never null here.
					child.f.stato = child.f.fc.stato;
					child.T = '6';
					if (curr.T != '5')
						throw new Dexception("il tipo del nodo " + p.name + " e' incongruente" + " con il tipo del nodo padre o dei nodi fratello");
					break;
				default:
					throw new Dexception("tipo del nodo " + p.name + " illegale, codice = " + p.T);
			}
			// Records the parent's type after this child has adjusted it.
			child.FT = curr.T;
			nodes.removeElementAt(i);
			build(child, nodes, links, p.x, p.y);
		}
	}

	public void buildtree() throws Dexception {

		int i;

		for (i = 0; i < nodes.size(); i++) { // scorre i nodi
			if (((Node)nodes.elementAt(i)).T == '1') // alla ricerca della
				// radice
				break;
		}

		if (i == nodes.size())
			throw new Dexception("Radice non trovata");

		// setta la radice
		root = (Node)nodes.elementAt(i);
		root.i = 0;
		root.C = 0;
		root.O = 0;
		// The root starts as an event so that its first child sets its type like any other node;
		// FT '1' still marks it as the root.
		root.T = '5';
		root.FT = '1';
		root.fc = null;
		root.lc = null;
		root.lb = null;
		root.nb = null;
		root.f = null;
		root.N = new BitSet(33);
		root.P = new BitSet(33);
		root.B = new BitSet(33);

		// preleva le coordinate della radice
		short x = root.x;
		short y = root.y;

		// elimina la radice dalla lista dei nodi
		nodes.removeElementAt(i);

		// memorizza in una variabile il nome dell'entita' appena trovata
		rootname = root.name;

		build(root, nodes, links, x, y);

		if (nodes.size() != 0)
			System.out.println(nodes.size() + " nodi sono scollegati dalla struttura");

		if (links.size() != 0)
			System.out.println(links.size() + " link sono scollegati dalla struttura");
	}

	public void ScanChilds(Node node) {
		short cont=0;
		Node tmp = node.fc;
		// Scans only if the first child has a state other than -1; the last child with a state
		// wins, and more than one prints a warning.
		if (tmp != null && tmp.stato != -1) {
			do {
				if (tmp.stato != -1) {
					cont++;
					if (cont > 1)
						System.out.println("assegnamento ambiguo dello stato da parte del messaggio " + node.name + "attraversando l'entita' " + node.root);

					node.stato = tmp.stato;
				}
				tmp = tmp.nb;
			} while (tmp != null);

		}

	}

}
