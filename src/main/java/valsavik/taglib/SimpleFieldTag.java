/*
 * Renders a text input for a form field, with client-side onchange handlers chosen from the
 * field's data type, its field-information entry and the enclosing form's type. When a request
 * parameter has the same name as the field, its escaped value is written back as the field value.
 * When the tag is nested in a FormTag, doStartTag also hands the form a copy of its attributes and
 * data type before printing. The computed onchange is passed as a default, so an onchange given on
 * the tag replaces it.
 */
package valsavik.taglib;

import valsavik.generatore.utility.Infoddele;
import valsavik.utility.CSUtility;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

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
		Tag p=getParent();
		if(p instanceof FormTag) {
			// il container puo' riusare questa istanza per il campo seguente: la form ne tiene una copia
			SimpleFieldTag copia=new SimpleFieldTag();
			// The copy is taken before the request value is applied below, so the form sees the
			// value attribute only as given on the tag, and the copy never receives the computed
			// onchange.
			copia.attributes=(Hashtable)attributes.clone();
			copia.dataType=dataType;
			((FormTag)p).fields.addElement(copia);
		}
		try {
			// Example: a source whose entry is not @case_flg, a form of type edit and datatype N
			// give onchange = toUpperCase(this); formatField(this, 'N');
			String onchange="";
			if(source!=null && source.length()!=0) {
				Infoddele info=CSUtility.getFieldInfo((String)pageContext.getAttribute("project",PageContext.APPLICATION_SCOPE),source);
				// Any field whose entry is not marked @case_flg is uppercased in the browser
				// before it is formatted; with no source, no lookup happens and no uppercasing is
				// added.
				if(!info.ele_defn.equals("@case_flg")) onchange+="toUpperCase(this); ";
			}
			// This cast requires the direct parent to be a FormTag; the instanceof test above only
			// guards the registration.
			if(((FormTag)p).type.equals("filter")) {
				onchange+="formatFilterField(this, '"+dataType+"');";
			}
			else {
				onchange+="formatField(this, '"+dataType+"');";
			}
			String param;
			// A parameter matching the tag's name attribute overrides any value given on the tag.
			// Ampersands are replaced first so the & of entities added by the later replacements
			// is not escaped again; for example a"b<c becomes a&quot;b&lt;c.
			if((param=pageContext.getRequest().getParameter(get("name"))) != null) {
				// the submitted value is echoed back inside an attribute, so it is escaped
				param=param.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
				set("value",param);
			}
			JspWriter out=pageContext.getOut();
			Hashtable defaults=new Hashtable();
			defaults.put("onchange",onchange);
			// type="text" is written ahead of the merged attributes, and no body is evaluated
			// because SKIP_BODY is returned.
			out.print("<input type=\"text\""+getAttributeList(defaults)+">");
			return SKIP_BODY;
		}
		catch(IOException ex) {
			throw new JspException("Error: IOException while writing to client",ex);
		}
	}
	public int doEndTag() throws JspException {
		// A reused instance must not show the value refilled from this request; the other
		// attributes are those given on the tag.
		attributes.remove("value");
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}
	/**
	 * HtmlTag's descriptors followed by this tag's, as in InputTag: the inherited BeanInfo alone
	 * would hide these setters from the container.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor [] pdSuper=super.getPropertyDescriptors();
			PropertyDescriptor [] pd={
				new PropertyDescriptor("type",SimpleFieldTag.class,null,"setType"),
				new PropertyDescriptor("name",SimpleFieldTag.class,null,"setName"),
				new PropertyDescriptor("value",SimpleFieldTag.class,null,"setValue"),
				new PropertyDescriptor("disabled",SimpleFieldTag.class,null,"setDisabled"),
				new PropertyDescriptor("readonly",SimpleFieldTag.class,null,"setReadonly"),
				new PropertyDescriptor("size",SimpleFieldTag.class,null,"setSize"),
				new PropertyDescriptor("maxlength",SimpleFieldTag.class,null,"setMaxlength"),
				new PropertyDescriptor("alt",SimpleFieldTag.class,null,"setAlt"),
				new PropertyDescriptor("tabindex",SimpleFieldTag.class,null,"setTabindex"),
				new PropertyDescriptor("accesskey",SimpleFieldTag.class,null,"setAccesskey"),
				new PropertyDescriptor("onfocus",SimpleFieldTag.class,null,"setOnfocus"),
				new PropertyDescriptor("onblur",SimpleFieldTag.class,null,"setOnblur"),
				new PropertyDescriptor("onselect",SimpleFieldTag.class,null,"setOnselect"),
				new PropertyDescriptor("onchange",SimpleFieldTag.class,null,"setOnchange"),
				new PropertyDescriptor("accept",SimpleFieldTag.class,null,"setAccept"),
				new PropertyDescriptor("align",SimpleFieldTag.class,null,"setAlign"),
				new PropertyDescriptor("source",SimpleFieldTag.class,null,"setSource"),
				new PropertyDescriptor("datatype",SimpleFieldTag.class,null,"setDatatype")
			};
			PropertyDescriptor [] rv=new PropertyDescriptor[pdSuper.length + pd.length];
			System.arraycopy(pdSuper,0,rv,0,pdSuper.length);
			System.arraycopy(pd,0,rv,pdSuper.length,pd.length);
			return rv;
		}
		catch (IntrospectionException ex) { ex.printStackTrace(); return null; }
	}
	/**
	 * source is the field key looked up in the project's field information; dataType is quoted
	 * into the client formatting call and passed on to the form's copy.
	 */
	String source;
	String dataType;
	String html;
}
