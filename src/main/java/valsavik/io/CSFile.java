/*
 * Adds directory helpers to java.io.File: listing entries filtered by extension, stripping
 * extensions, case-insensitive name lookup, deleting direct children and opening readers on
 * matching files. The methods without a pathdir argument work on this file's own entries, while
 * those taking pathdir list that other directory instead. When the listed path is not a directory
 * they return an empty Vector or null.
 */
package valsavik.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Classe CSFile utilizzata per la gestione file della directory
 */
public class CSFile extends File
{
    /**
     * Holds only the reader most recently opened by ReadTypeFiles.
     */
    BufferedReader in;
    
    public CSFile() { super("tempfile"); }
    
    public CSFile(String pathname)
    {
        super(pathname);
    }
    
    public void DeleteAllFiles()
    {
        if(!isDirectory())
            System.out.println("Impossibile cancellare la directory ,poichè si tratta di un file");
        else
        {
            File[] list= listFiles();
            // Only direct entries are deleted; File.delete returns false for a non-empty
            // subdirectory, and these results are ignored.
            for(int i=0;i<list.length;i++)list[i].delete();
        }
    }
    
    public Vector ReadTypeFiles(String extension)
    {
        Vector file_list;
        Vector res=new Vector();
        
        if(isDirectory())
        {
            file_list=getTypeFiles(extension);
            for(int i=0;i<file_list.size();i++)
            {
                try
                {
                    in = new BufferedReader(new FileReader(this.getAbsolutePath()+File.separator+file_list.elementAt(i)));
                    res.addElement(in);
                }
                catch (FileNotFoundException e)
                {System.out.println("CSFile:ReadTypeFiles impossibile trovare il file "+this.getAbsolutePath()+file_list.elementAt(i));}
                catch(IOException e)
                {System.out.println("CSFile:ReadTypeFiles impossibile chiudere il file "+this.getAbsolutePath()+file_list.elementAt(i));}
            }
        }
        return res;
    }
    
    public Vector getTypeFiles(String extension)
    {
        Vector res=new Vector();
        if(isDirectory())
        {
            String[] file_list=list();
            for(int i=0;i<file_list.length;i++)
            {
                // An extension of * matches every entry.
                if(extension.length()==1 && extension.charAt(0)=='*') res.addElement(file_list[i]);
                else
                {
                    StringTokenizer st;
                    // The name must split on dots into exactly a base and this extension: with
                    // txt, a.txt matches but a.b.txt and a.txt.bak do not.
                    if(file_list[i].indexOf("."+extension)!=-1)
                    {
                        st=new StringTokenizer(file_list[i],".");
                        st.nextToken();
                        if(st.hasMoreElements() && st.nextToken().equals(extension))
                        {
                            if(!st.hasMoreElements()) res.addElement(file_list[i]);
                        }
                    }
                }
            }
        }
        return res;
    }
    
    public Vector getTypeFiles(String extension,String pathdir)
    {
        Vector res = new Vector();
        CSFile dir_tmp=new CSFile(pathdir);
        if(dir_tmp.isDirectory())
        {
            String[] file_list=dir_tmp.list();
            for(int i=0;i<file_list.length;i++)
            {
                if(extension.length()==1 && extension.charAt(0)=='*') res.addElement(file_list[i]);
                else
                {
                    // Unlike the one-argument form this is a plain substring test on the whole
                    // name, so txt also matches mytxt.doc.
                    if(file_list[i].indexOf(extension)!=-1) res.addElement(file_list[i]);
                }
            }
        }
        return res;
    }
    
    public String getOnlyExt(String name)
    {
        // Returns everything after the first dot; with no dot indexOf gives -1, so the whole name
        // comes back.
        return name.substring(name.indexOf(".")+1);
    }
    
    public static String getOnlyName(String name)
    {
        StringTokenizer st;
        String name_tmp=null;
        st=new StringTokenizer(name,"\\");
        while(st.hasMoreElements()) name_tmp=st.nextToken();
        if (name_tmp.indexOf(".")!=-1) return name_tmp.substring(0,name_tmp.indexOf("."));
        else
            return (name);
    }
    
    public Vector getOnlyName()
    {
        Vector res=new Vector();
        if(isDirectory())
        {
            String[] file_list=list();
            for(int i=0;i<file_list.length;i++)
            {
                // Each name is cut at its first dot, so a.b.txt gives a.
                int dot=file_list[i].indexOf(".");
                // i nomi senza estensione restano interi
                res.addElement(dot!=-1 ? file_list[i].substring(0,dot) : file_list[i]);
            }
        }
        return res;
    }
    
    /**
     * The match ignores case, and the returned file is named with namefile as given, inside this
     * file's absolute path.
     */
    public CSFile SearchFile(String pathdir,String namefile)
    {
        Vector v=getTypeFiles("*",pathdir);
        for(int i=0;i<v.size();i++)
        {
            if(namefile.equalsIgnoreCase((String)v.elementAt(i))) return new CSFile(this.getAbsolutePath()+File.separator+namefile);
        }
        return null;
    }
    
    public CSFile SearchFile(String namefile)
    {
        // Searches this directory's own entries and returns null when nothing matches or this is
        // not a directory.
        Vector v=getTypeFiles("*");
        for(int i=0;i<v.size();i++)
        {
            if(namefile.equalsIgnoreCase((String)v.elementAt(i))) return new CSFile(this.getAbsolutePath()+File.separator+namefile);
        }
        return null;
    }
    
    public CSFile SearchFile(String pathdir,String namefile,String typefile)
    {
        // Only names in pathdir containing typefile as a substring are compared, so typefile
        // narrows the candidates before the case-insensitive match.
        Vector v=getTypeFiles(typefile,pathdir);
        for(int i=0;i<v.size();i++)
        {
            if(namefile.equalsIgnoreCase((String)v.elementAt(i))) return new CSFile(this.getAbsolutePath()+File.separator+namefile);
        }
        return null;
    }
    
    public static void main(String [] args)
    {
        
    }
}
