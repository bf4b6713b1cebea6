/*
 * Collects HTML attribute values set on a JSP tag into a name-to-value table and renders them as
 * an attribute string that subclasses place inside the element they print. Each setter stores its
 * value under the lowercase HTML attribute name, and the generic set and get reach any name. The
 * BeanInfo methods publish the fixed setters as write-only properties so the tag container can map
 * tag attributes onto them. Subclasses add their own setters and descriptors and decide when the
 * table is emptied.
 */
package valsavik.taglib;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class HtmlTag extends BodyTagSupport implements BeanInfo {
	/**
	 * Keyed by HTML attribute name; a later put for the same name replaces the earlier value.
	 * Hashtable rejects null values, so passing null to any setter or to set throws
	 * NullPointerException.
	 */
	protected Hashtable attributes=new Hashtable();
	public HtmlTag() {
	}
	public void setClass(String s) {attributes.put("class",s);}
	public void setStyle(String s) {attributes.put("style",s);}
	public void setTitle(String s) {attributes.put("title",s);}
	public void setLang(String s) {attributes.put("lang",s);}
	public void setDir(String s) {attributes.put("dir",s);}
	public void setOnclick(String s) {attributes.put("onclick",s);}
	public void setOndblclick(String s) {attributes.put("ondblclick",s);}
	public void setOnmousedown(String s) {attributes.put("onmousedown",s);}
	public void setOnmouseup(String s) {attributes.put("onmouseup",s);}
	public void setOnmouseover(String s) {attributes.put("onmouseover",s);}
	public void setOnmousemove(String s) {attributes.put("onmousemove",s);}
	public void setOnmouseout(String s) {attributes.put("onmouseout",s);}
	public void setOnkeypress(String s) {attributes.put("onkeypress",s);}
	public void setOnkeydown(String s) {attributes.put("onkeydown",s);}
	public void setOnkeyup(String s) {attributes.put("onkeyup",s);}
	public String get(String name){
		return (String)attributes.get(name);
	}
	public void set(String name,String value){
		attributes.put(name,value);
	}
	/**
	 * The defaults are cloned and then overlaid with this tag's attributes, so a name present in
	 * both takes the tag's value and the caller's table is left unchanged. Example: defaults
	 * {onchange=a()} with attributes {onchange=b(), name=x} renders onchange="b()" and name="x".
	 */
	public String getAttributeList(Hashtable defaults) {
		Hashtable scratch=(Hashtable)defaults.clone();
		scratch.putAll(attributes);
		return _getAttributeList(scratch);
	}
	public String getAttributeList() {return _getAttributeList(attributes);}
	/**
	 * Each attribute adds a leading space, so the result can follow the element name directly, and
	 * an empty table gives the empty string. Order follows the Hashtable's key enumeration, not
	 * the order the setters ran, and values are inserted as they are, without escaping.
	 */
	private String _getAttributeList(Hashtable ht) {
		String key,value;
		String rv="";
		for(Enumeration enumera=ht.keys();enumera.hasMoreElements();) {
			key=(String)enumera.nextElement();
			value=(String)ht.get(key);
			// boolean attributes are written bare, and left out when set to "false"
			if(key.equalsIgnoreCase("checked") || key.equalsIgnoreCase("readonly") || key.equalsIgnoreCase("disabled")) {
				if(!value.equalsIgnoreCase("false"))
					rv+=" "+key;
			}
			else rv+=" "+key+"=\""+value+"\"";
		}
		return rv;
	}
	/**
	 * No bean, event, method or icon information is supplied; only getPropertyDescriptors returns
	 * real descriptors.
	 */
	public BeanInfo[] getAdditionalBeanInfo() { return null; }
	public BeanDescriptor getBeanDescriptor() { return null; }
	public int getDefaultEventIndex() { return -1; }
	public int getDefaultPropertyIndex() { return -1; }
	public EventSetDescriptor[] getEventSetDescriptors() { return null; }
	public Image getIcon(int iconType) { return null; }
	public MethodDescriptor[] getMethodDescriptors() { return null; }
	/**
	 * Each descriptor has a null read method and names its setter, which makes the property
	 * write-only; the names given are the tag attribute names. If a named setter cannot be found,
	 * the exception is printed and null is returned.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			return new PropertyDescriptor[] {
				new PropertyDescriptor("class",HtmlTag.class,null,"setClass"),
				new PropertyDescriptor("style",HtmlTag.class,null,"setStyle"),
				new PropertyDescriptor("title",HtmlTag.class,null,"setTitle"),
				new PropertyDescriptor("lang",HtmlTag.class,null,"setLang"),
				new PropertyDescriptor("dir",HtmlTag.class,null,"setDir"),
				new PropertyDescriptor("onclick",HtmlTag.class,null,"setOnclick"),
				new PropertyDescriptor("ondblclick",HtmlTag.class,null,"setOndblclick"),
				new PropertyDescriptor("onmousedown",HtmlTag.class,null,"setOnmousedown"),
				new PropertyDescriptor("onmouseup",HtmlTag.class,null,"setOnmouseup"),
				new PropertyDescriptor("onmouseover",HtmlTag.class,null,"setOnmouseover"),
				new PropertyDescriptor("onmousemove",HtmlTag.class,null,"setOnmousemove"),
				new PropertyDescriptor("onmouseout",HtmlTag.class,null,"setOnmouseout"),
				new PropertyDescriptor("onkeypress",HtmlTag.class,null,"setOnkeypress"),
				new PropertyDescriptor("onkeydown",HtmlTag.class,null,"setOnkeydown"),
				new PropertyDescriptor("onkeyup",HtmlTag.class,null,"setOnkeyup")
			};
		}
		catch (IntrospectionException ex) { ex.printStackTrace(); return null; }
	}
}
