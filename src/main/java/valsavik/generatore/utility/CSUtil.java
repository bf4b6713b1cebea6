/*
 * Static helpers that read project settings from INI files through csuti.getIniString and turn
 * values into SQL literal text. Set_ini_file must be called first, because most readers use the
 * static fname. path_prj is only returned here.
 */
package valsavik.generatore.utility;

import valsavik.lang.csuti;
import valsavik.utility.CSUtility;

public class CSUtil{
 public static String fname;
 public static String project_name=null;
 public static String path_prj=null;
 public static String sep;
 static String default_library_path = "h:"+csuti.getPathSeparator()+"src"+csuti.getPathSeparator();
 static {
	 sep = csuti.getPathSeparator();
 }
 
 public static String Read_Key(String section,String key)
  {
	 return csuti.getIniString(fname,section,key);
  }
 public static String Read_Key(String file_ini,String section,String key) {
 	return csuti.getIniString(file_ini,section,key);
 }
 public static String Read_Project_Name()
  {
	 return Read_Key(fname,"Setup","ProjectName");
	}
  public static void Set_ini_file(String fini_name){
	 fname=fini_name;
}
 public static String Read_Project_Path()
  {
	 return path_prj;
  }
  
 public static String Read_Prj_Path()
  {
	 return Read_Key(fname,"Setup","PrjPath");
  }
  
  public static String Read_path_gen(String ini_file) {
  	return Read_Key("c:\\ecwin\\"+ini_file+".ini","Generatore","Path");
  }
  
public static String Read_Project_Out_Path()
  {
	 return Read_Key("Setup","OutputPath");
  }
  
  public static String Read_Log_Path() {
  	return Read_Key("Log","Path");
  }
  
  public static String Read_DebugLevel_Log() {
  	return Read_Key("Log","Debug_Level");
  }
  
  /**
   * Adds a separator only when the value contains no backslash at all: "lib" becomes "lib" plus
   * the separator, while "c:\\lib" is returned as is.
   */
  public static String Read_Global_Path()
  {
    String pt=csuti.getPathSeparator();
    String path=Read_Key("Setup","LibraryPath");
    if(path.indexOf("\\")==-1) return path+pt;
    else return path;
  }

  /**
   * An empty LibraryPath falls back to default_library_path; otherwise a separator is added unless
   * the value already ends with a backslash.
   */
  public static String Read_Library_Path() {
	  String pt=csuti.getPathSeparator();
	  String path=Read_Key("Setup","LibraryPath");
	  if(path.length()>0) {
	  	if(!path.endsWith("\\")) path = path+pt;
	  } else {
	  	path = default_library_path;	
	  }
	  return path;
  }
  
  public static void main(String []args) {
  	System.out.println("????");
  	System.out.println(Read_Library_Path());
  	System.out.println(Read_Global_Path());
  }


  public static String sqlsadd(int val)
  {
    return new Integer(val).toString();
  }

  /**
   * For example, "abc" becomes 'abc' and Integer 7 becomes 7. A Date is formatted by
   * CSUtility.sqld, and any other type gives "".
   */
  public static String sqlsadd(Object val)
  {
    // Matches exact class names, so a subclass such as java.sql.Date takes the "" branch.
    String typename = val.getClass().getName();
    if(typename.equals("java.lang.String")){
      String str=(String)val;
      return "'"+str+"'";
    }
    else if(typename.equals("java.lang.Integer")){
      return ((Integer)val).toString();
    }
    else if(typename.equals("java.util.Date")){
      return CSUtility.sqld(val);
    }
    else {
    	return "";
    }
  }
  
	/**
	 * An empty PrjPath makes charAt(-1) throw. Otherwise a PrjPath of "x" and a project "Demo"
	 * give x, sep, demo, sep, interfaccia, sep.
	 */
	public static String Read_Path_Interface() {
		String prj_path = Read_Prj_Path();
		if(prj_path.charAt(prj_path.length()-1)!='\\') prj_path=prj_path+csuti.getPathSeparator();
		prj_path = prj_path + Read_Project_Name().toLowerCase()+sep+"interfaccia"+sep;
		return prj_path;
	}
}
