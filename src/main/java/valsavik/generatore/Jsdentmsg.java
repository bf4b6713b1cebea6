/*
 * Walks a tree of Node objects, groups its event nodes into per-message lists on a Jsdent, and
 * collects its operation nodes into one shared list with no repeated names. The constructor gives
 * the entity empty event and list_op_info vectors, so each instance starts afresh. buildmsglist
 * runs the recursive build first. Only then does it fill the count fields and index Hashtables of
 * each Msgvector, Nodeinfo and Opinfo, so the counts reflect the finished walk.
 */
package valsavik.generatore;

import java.util.Hashtable;
import java.util.Vector;

public class Jsdentmsg{

	Jsdent entity;
	Jsdentmsg(Jsdent ent){
		entity=ent;

		entity.event=new Vector();
		entity.list_op_info=new Vector();
	}
	
	/**
	 * Counts are taken after build returns because operations are still being appended to the
	 * shared ops vectors during the walk.
	 */
	public void buildmsglist(Node node,Dddbf dddbf,Ddchrtdbf ddchrtdbf) throws Dexception{

		build(node,dddbf,ddchrtdbf);
		entity.event_number=new Integer(entity.event.size());

		for(int i=0;i<entity.event.size();i++){

				((Msgvector)(entity.event.elementAt(i))).nodenumber=new Integer(((Msgvector)(entity.event.elementAt(i))).node.size());
				((Msgvector)(entity.event.elementAt(i))).index=new Hashtable(7);
				((Msgvector)(entity.event.elementAt(i))).index.put("msgname",((Msgvector)(entity.event.elementAt(i))).msgname);
				((Msgvector)(entity.event.elementAt(i))).index.put("nodenumber",((Msgvector)(entity.event.elementAt(i))).nodenumber);
				((Msgvector)(entity.event.elementAt(i))).index.put("node",((Msgvector)(entity.event.elementAt(i))).node);
				for(int j=0;j<((Msgvector)(entity.event.elementAt(i))).nodenumber.intValue();j++){
					((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).opernumber=new Integer(((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).operation.size());
					((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).index=new Hashtable(7);
					((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).index.put("precondition",((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).precondition);
					((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).index.put("poststatus",((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).poststatus);
					((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).index.put("opernumber",((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).opernumber);
					((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).index.put("operation",((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).operation);
					for(int k=0;k<((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).opernumber.intValue();k++){
							Opinfo op=(Opinfo)((Nodeinfo)(((Msgvector)(entity.event.elementAt(i))).node.elementAt(j))).operation.elementAt(k);
							op.index=new Hashtable(3);
							op.index.put("opername",op.opername);
							// Hashtable rejects null values, so filename is added only when a text
							// file was found for the operation.
							if(op.filename!=null)
								op.index.put("filename",op.filename);
					}
				}
		}

	}

	/**
	 * Handles the node, then its descendants through fc and each following nb, so a node is always
	 * handled before the nodes below it. Only T values '5' and '6' do work; any other node just
	 * passes the walk on.
	 */
	private void build(Node node,Dddbf dddbf,Ddchrtdbf ddchrtdbf) throws Dexception{

		Dd dd=null;

		if(node.T=='5'){
				String key=node.name+"Event";
				
				dd=(Dd)dddbf.get(key);

				// An event with no dictionary entry is skipped silently, but its children are
				// still visited.
				if(dd!=null){
					if(dd.obj_child.equals(""))
							throw new Dexception("Evento "+node.name+" non esploso");

					/* cerca il messaggio nella lista */
					String msgname=dd.obj_child;

					msgname=Frame1.get_msgname(msgname);

					int i=0;
					for(i=0;i<entity.event.size();i++)
							if(((Msgvector)entity.event.elementAt(i)).msgname.equals(msgname))
									break;
					
					if(i==entity.event.size()){

							Msgvector vect=new Msgvector();
							vect.msgname=msgname;
							vect.node=new Vector();

							Nodeinfo nodeinfo=new Nodeinfo();

							// Sets bit j for each set index j of node.P and stores the result in
							// hex. Indices 0 and 2 give 1+4=5, written "5"; indices 0 to 4 give
							// 31, written "1f". The doubling loop makes index 63 negative, and
							// indices of 64 or more wrap to zero and add nothing.
							long w=0L;
							for(int j=0;j<node.P.size();j++)
								if(node.P.get(j)){
										long t=1L;
										for(int k=1;k<=j;k++)
												t=t*2L;
										w+=t;
								}

							nodeinfo.precondition=Long.toHexString(w);
							nodeinfo.poststatus=new Integer(node.state);
							// This is node.ops itself, not a copy, so operations appended to it
							// later in the walk are counted by buildmsglist.
							nodeinfo.operation=node.ops;
							nodeinfo.stati_ammissibili=node.stati_ammissibili;
							nodeinfo.stati_prec=node.stati_prec;
							nodeinfo.stato=node.stato;

							vect.node.addElement(nodeinfo);

							entity.event.addElement(vect);
					}

					else {

								Nodeinfo nodeinfo=new Nodeinfo();

								long w=0L;
								for(int j=0;j<node.P.size();j++)
										if(node.P.get(j)){
												long t=1L;
												for(int k=1;k<=j;k++)
														t=t*2L;
												w+=t;
										}

								nodeinfo.precondition=Long.toHexString(w);
								nodeinfo.poststatus=new Integer(node.state);
								nodeinfo.operation=node.ops;
								nodeinfo.stati_ammissibili=node.stati_ammissibili;
								nodeinfo.stati_prec=node.stati_prec;
								nodeinfo.stato=node.stato;

								((Msgvector)entity.event.elementAt(i)).node.addElement(nodeinfo);
							
					}
				}
		}
		else if(node.T=='6'){
				int i=0;
				for(i=0;i<entity.list_op_info.size();i++)
						if(((Opinfo)entity.list_op_info.elementAt(i)).opername.equals(node.name))
								break;
			
				// The first node with this operation name creates the Opinfo and stores it in
				// list_op_info; later nodes with that name share the same instance.
				if(i==entity.list_op_info.size()){
						Opinfo opinfo=new Opinfo();
						opinfo.opername=node.name;

						dd=null;
						dd=(Dd)dddbf.get(opinfo.opername+"Operation");

						boolean no_op=false;

						if(dd==null)
							System.out.println("->>"+node.root);

						// With no dictionary entry or an empty child, the filename stays null and
						// the chart search is skipped.
						if(dd==null||dd.obj_child==null||dd.obj_child.equals(""))
							no_op=true;

						/* cerca il file di testo associato all'operazione */
						for (int j = 0; !no_op && j < ddchrtdbf.size(); j++) {
							// Matches "txt" chart records whose chart_id equals the operation's
							// child. The loop has no break, so when several records match, the
							// last one's file name wins.
							if (((Ddchrt) ddchrtdbf.elementAt(j)).obj_type.equals("txt") &&
									((Ddchrt) ddchrtdbf.elementAt(j)).chart_id.equals(dd.obj_child)) {

								opinfo.filename=((Ddchrt) ddchrtdbf.elementAt(j)).chrt_fname;
							}
						}

						entity.list_op_info.addElement(opinfo);

						node.f.ops.addElement(opinfo);
				}
				else
						node.f.ops.addElement(entity.list_op_info.elementAt(i));
		}

		for(Node pc=node.fc;pc!=null;pc=pc.nb)
			build(pc,dddbf,ddchrtdbf);
	}
}
