package valsavik.taglib;

import valsavik.generatore.utility.Infoddele;
import valsavik.utility.CSUtility;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Writes a text input whose onchange handler comes from the field's source and datatype, and whose
 * value is refilled from the request.
 */
public class SimpleFieldTag extends HtmlTag {
	public void setType(String s) {attributes.put("type",s);}
	public void setName(String s) {attributes.put("name",s);}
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

	public SimpleFieldTag() {
	}
	public void setSource(String source) {
		this.source=source;
	}
	public void setDatatype(String dataType) {
		this.dataType=dataType;
	}
	public int doStartTag() throws JspException {
		// The parent must be a FormTag, because the form-type check below casts it without
		// testing.
		Tag p=getParent();
		if(p instanceof FormTag)
			((FormTag)p).fields.addElement(this);
		try {
			String onchange="";
			if(source!=null && source.length()!=0) {
				Infoddele info=CSUtility.getFieldInfo((String)pageContext.getAttribute("project",PageContext.APPLICATION_SCOPE),source);
				// Upper-casing runs before formatting, so the formatter sees the upper-cased
				// value. Fields whose ele_defn is "@case_flg" keep their case.
				if(!info.ele_defn.equals("@case_flg")) onchange+="toUpperCase(this); ";
			}
			if(((FormTag)p).type.equals("filter")) {
				onchange+="formatFilterField(this, '"+dataType+"');";
			}
			else {
				onchange+="formatField(this, '"+dataType+"');";
			}
			String param;
			// A value submitted under the field's name overrides the value attribute, so the field
			// shows what was sent after a round trip.
			if((param=pageContext.getRequest().getParameter(get("name"))) != null) {
				// the submitted value is echoed back inside an attribute, so it is escaped
				param=param.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
				set("value",param);
			}
			JspWriter out=pageContext.getOut();
			Hashtable defaults=new Hashtable();
			// Passed as a default, so an onchange given on the tag replaces the generated handler
			// entirely.
			defaults.put("onchange",onchange);
			out.print("<input type=\"text\""+getAttributeList(defaults)+">");
			return SKIP_BODY;
		}
		catch(IOException ex) {
			throw new JspException("Error: IOException while writing to client",ex);
		}
	}
	public int doEndTag() throws JspException {
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}
	String source;
	String dataType;
	String html;
}
