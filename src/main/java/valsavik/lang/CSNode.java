/*
 * A Swing tree node that carries a display label, a component name and type, and an optional link
 * name. It also keeps its own Leaf vector, separate from the tree's children. Enabling a node also
 * enables each ancestor up to the root, while disabling changes only the node itself. getLink and
 * getLinkLeafe join trees by name: a child whose link equals a node's name_component receives that
 * node as a new child.
 */
package valsavik.lang;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class CSNode extends DefaultMutableTreeNode {
	public String	label, name_component;
	public int		type_component;
	public String	link	= null;
	public Vector	Leaf	= new Vector();
	private boolean enable = false;
	public CSNode() {
	}

	public CSNode(String label) {
		this.label = label;
	}

	public CSNode(String label, String name_component, int type_component) {
		this.label = label;
		this.name_component = name_component;
		this.type_component = type_component;
	}

	public CSNode(String label, String name_component, int type_component, String link) {
		this.label = label;
		this.name_component = name_component;
		this.type_component = type_component;
		this.link = link;
	}

	public String toString() {
		return label;
	}

	public void setEnabled(boolean val) // setta il nodo visibile o meno
	{
		System.out.println(label + " " + name_component);
		enable = val;
		// The cast assumes every ancestor is a CSNode.
		CSNode n = (CSNode) getParent();
		if (n != null && val) // propago al padre
			n.setEnabled(val);
	}

	public void setLeaf(CSNode node) // aggiungi la ultima foglia
	{
		Leaf.addElement(node);
	}

	public CSNode getLink(CSNode n_link) {
		CSNode result = null;
		for (Enumeration en1 = n_link.children() ; en1.hasMoreElements();) {
			CSNode node_tmp = (CSNode) en1.nextElement();

			if (node_tmp.link != null) {

				if (node_tmp.link.equals(name_component)) {

					// DefaultMutableTreeNode.add first detaches this node from any former parent.
					node_tmp.add(this); // aggiungi in Leaf del nodo_link
					// The parent takes this node's Leaf vector by reference, so the two nodes then
					// share one list.
					n_link.Leaf = Leaf; // lista di leaf
					result = n_link;
				}
			}
		}
		return result;
	}

	public void getAllLeaf(CSNode n_link) {
		for (Enumeration en1 = n_link.children() ; en1.hasMoreElements();) {
			CSNode csn = (CSNode) en1.nextElement();
			// Only direct children with no children of their own are gathered, and repeated calls
			// add them again.
			if (csn.isLeaf()) {
				Leaf.addElement(csn); // aggiungo i leaf
			}
		}
	}

	public boolean getLinkLeafe(CSNode n_link) {
		CSNode node_tmp;
		boolean result = false;
		for (int i = 0; i < Leaf.size(); i++) {
			node_tmp = (CSNode) Leaf.elementAt(i);
			if (node_tmp.link != null) {
				if (node_tmp.link.equals(n_link.name_component)) {
					CSNode parent = (CSNode) node_tmp.getParent();
					node_tmp.add(n_link); // aggiungi in Leaf del nodo_link
					result = true;
				}
			}
		}
		return result;
	}

	public boolean getEnabled() {
		return enable;
	}

	/**
	 * The copy has no parent and no children, and its Leaf vector is new and empty.
	 */
	public CSNode copy() {
		CSNode node = new CSNode(label, name_component, type_component, link);
		node.setEnabled(getEnabled());
		return node;
	}

}
