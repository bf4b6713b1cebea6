/*
 * Renders an HTML input element from the tag's attributes after checking whether the current
 * session grants the action named by the actionID attribute. doStartTag reads the session's
 * CSSession and asks its access object about the action. When the action is refused, it rewrites
 * the attributes so the control shows a localized not-granted alert instead of acting, then prints
 * the element through HtmlTag's attribute rendering. doEndTag empties the attribute table, and the
 * property descriptors combine HtmlTag's with this class's setters.
 */
package valsavik.taglib;

import valsavik.lang.CSString;
import valsavik.utility.CSSession;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class InputTag extends HtmlTag implements BeanInfo {

	public void setActionID(String s) {attributes.put("actionID",s);}
	public void setId(String s) {attributes.put("id",s);}
	public void setName(String s) {attributes.put("name",s);}
	public void setType(String s) {attributes.put("type",s);}
	public void setValue(String s) {attributes.put("value",s);}
	public void setDisabled(String s) {attributes.put("disabled",s);}
	public void setReadonly(String s) {attributes.put("readonly",s);}
	public void setSize(String s) {attributes.put("size",s);}
	public void setMaxlength(String s) {attributes.put("maxlength",s);}
	public void setAlt(String s) {attributes.put("alt",s);}
	public void setTabindex(String s) {attributes.put("tabindex",s);}
	public void setAccesskey(String s) {attributes.put("accesskey",s);}
	public void setOnfocus(String s) {attributes.put("onfocus",s);}
	public void setOnblur(String s) {attributes.put("onblur",s);}
	public void setOnselect(String s) {attributes.put("onselect",s);}
	public void setOnchange(String s) {attributes.put("onchange",s);}
	public void setAccept(String s) {attributes.put("accept",s);}
	public void setAlign(String s) {attributes.put("align",s);}
	/**
	 * The descriptor name accept-charset ties the hyphenated tag attribute to this setter, since a
	 * Java method name cannot contain a hyphen.
	 */
	public void setAccept_charset(String s) {attributes.put("accept-charset",s);}
	public void setSrc(String s) {attributes.put("src",s);}
	public void setUsemap(String s) {attributes.put("usemap",s);}
	public void setIsmap(String s) {attributes.put("ismap",s);}
	public void setWidth(String s) {attributes.put("width",s);}
	public void setHeight(String s) {attributes.put("height",s);}
	public void setChecked(String s) {attributes.put("checked",s);}

	public InputTag() {
	}
	public int doStartTag() throws JspException {
		JspWriter out=pageContext.getOut();
		// Requires a CSSession stored in the HTTP session under workSession; without one, ws is
		// null and the next line throws NullPointerException.
		CSSession ws=(CSSession)pageContext.getSession().getAttribute("workSession");
		boolean granted=ws.lib.access.action(CSString.trim((String)attributes.get("actionID")));
		String type=CSString.trim((String)attributes.get("type"));
		try {
			if(!granted) {
				// A refused image input is printed as an img element rather than an input. Any
				// onclick from the tag is dropped and replaced by the alert, and its remaining
				// attributes, such as src and alt, are written unchanged.
				if(type.equalsIgnoreCase("image")) {
					attributes.remove("onclick");
					out.print("<img onclick=\"alert('"+ws.getLocalString("lib.notGranted")+"');\""+getAttributeList()+">");
					return EVAL_BODY_INCLUDE;
				}
				// A refused submit becomes a plain button so clicking it cannot submit the form,
				// and a refused radio is disabled; every non-image type, these two included, also
				// gets the alert onclick below, replacing any onclick from the tag.
				if(type.equalsIgnoreCase("submit")) {
					attributes.put("type","button");
				}
				else if(type.equalsIgnoreCase("radio")) {
					attributes.put("disabled","true");
				}
				attributes.put("onclick","alert('"+ws.getLocalString("lib.notGranted")+"');");
			}
			// actionID only drives the access check, so it is removed before rendering and is not
			// written as an HTML attribute.
			attributes.remove("actionID");
			out.print("<input"+getAttributeList()+">");
			return EVAL_BODY_INCLUDE;
		}
		catch(IOException ex) {
			throw new JspException("Error: IOException while writing to client",ex);
		}
	}
	public int doEndTag() throws JspException {
		// Clearing discards both the tag's attributes and the changes doStartTag made for a
		// refused action (button type, disabled, alert onclick), so a later use of this instance
		// starts from an empty table.
		attributes.clear();
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}
	public BeanInfo[] getAdditionalBeanInfo() { return null; }
	public BeanDescriptor getBeanDescriptor() { return null; }
	public int getDefaultEventIndex() { return -1; }
	public int getDefaultPropertyIndex() { return -1; }
	public EventSetDescriptor[] getEventSetDescriptors() { return null; }
	public Image getIcon(int iconType) { return null; }
	public MethodDescriptor[] getMethodDescriptors() { return null; }
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// The result is HtmlTag's 15 descriptors followed by the 25 below, 40 in all, so the
			// container sees the inherited setters as well as this class's.
			PropertyDescriptor [] pdSuper=super.getPropertyDescriptors();
			PropertyDescriptor [] pd={
				new PropertyDescriptor("actionID",InputTag.class,null,"setActionID"),
				new PropertyDescriptor("id",InputTag.class,null,"setId"),
				new PropertyDescriptor("name",InputTag.class,null,"setName"),
				new PropertyDescriptor("type",InputTag.class,null,"setType"),
				new PropertyDescriptor("value",InputTag.class,null,"setValue"),
				new PropertyDescriptor("disabled",InputTag.class,null,"setDisabled"),
				new PropertyDescriptor("readonly",InputTag.class,null,"setReadonly"),
				new PropertyDescriptor("size",InputTag.class,null,"setSize"),
				new PropertyDescriptor("maxlength",InputTag.class,null,"setMaxlength"),
				new PropertyDescriptor("alt",InputTag.class,null,"setAlt"),
				new PropertyDescriptor("tabindex",InputTag.class,null,"setTabindex"),
				new PropertyDescriptor("accesskey",InputTag.class,null,"setAccesskey"),
				new PropertyDescriptor("onfocus",InputTag.class,null,"setOnfocus"),
				new PropertyDescriptor("onblur",InputTag.class,null,"setOnblur"),
				new PropertyDescriptor("onselect",InputTag.class,null,"setOnselect"),
				new PropertyDescriptor("onchange",InputTag.class,null,"setOnchange"),
				new PropertyDescriptor("accept",InputTag.class,null,"setAccept"),
				new PropertyDescriptor("align",InputTag.class,null,"setAlign"),
				new PropertyDescriptor("accept-charset",InputTag.class,null,"setAccept_charset"),
				new PropertyDescriptor("src",InputTag.class,null,"setSrc"),
				new PropertyDescriptor("usemap",InputTag.class,null,"setUsemap"),
				new PropertyDescriptor("ismap",InputTag.class,null,"setIsmap"),
				new PropertyDescriptor("width",InputTag.class,null,"setWidth"),
				new PropertyDescriptor("height",InputTag.class,null,"setHeight"),
				new PropertyDescriptor("checked",InputTag.class,null,"setChecked")
			};
			PropertyDescriptor [] rv=new PropertyDescriptor[pdSuper.length + pd.length];
			System.arraycopy(pdSuper,0,rv,0,pdSuper.length);
			System.arraycopy(pd,0,rv,pdSuper.length,pd.length);
			return rv;
		}
		catch (IntrospectionException ex) { ex.printStackTrace(); return null; }
	}
}
