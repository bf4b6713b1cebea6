/*
 * A JSP tag that writes an HTML anchor, with its attributes taken from the tag's setters and a
 * permission check deciding whether the link works. Each setter stores its value in the inherited
 * attributes map under the HTML attribute name. doStartTag checks actionID against the session's
 * access rules, writes the opening <a> and lets the body render; doEndTag closes it and empties
 * the map. The BeanInfo methods publish the setters as write-only properties so the container can
 * set them.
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

public class ATag extends HtmlTag
                  implements BeanInfo {

    /**
     * Not an HTML attribute: it names the action whose permission decides whether the link works,
     * and doStartTag removes it before output.
     */
    public void setActionID(String value) {
        attributes.put("actionID", value);
    }
    public void setId(String value) {
        attributes.put("id", value);
    }
    public void setAlt(String value) {
        attributes.put("alt", value);
    }
    public void setOnselect(String value) {
        attributes.put("onselect", value);
    }
    public void setOnchange(String value) {
        attributes.put("onchange", value);
    }
    public void setAccept(String value) {
        attributes.put("accept", value);
    }
    public void setAlign(String value) {
        attributes.put("align", value);
    }
    /**
     * Java names cannot hold a hyphen, so this setter stores its value under "accept-charset".
     */
    public void setAccept_charset(String value) {
        attributes.put("accept-charset", value);
    }
    public void setCharset(String value) {
        attributes.put("charset", value);
    }
    public void setType(String value) {
        attributes.put("type", value);
    }
    public void setName(String value) {
        attributes.put("name", value);
    }
    public void setHref(String value) {
        attributes.put("href", value);
    }
    public void setHreflang(String value) {
        attributes.put("hreflang", value);
    }
    public void setTarget(String value) {
        attributes.put("target", value);
    }
    public void setRel(String value) {
        attributes.put("rel", value);
    }
    public void setRev(String value) {
        attributes.put("rev", value);
    }
    public void setAccesskey(String value) {
        attributes.put("accesskey", value);
    }
    public void setShape(String value) {
        attributes.put("shape", value);
    }
    public void setCoords(String value) {
        attributes.put("coords", value);
    }
    public void setTabindex(String value) {
        attributes.put("tabindex", value);
    }
    public void setOnfocus(String value) {
        attributes.put("onfocus", value);
    }
    public void setOnblur(String value) {
        attributes.put("onblur", value);
    }


    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
    	// The session must hold a CSSession under "workSession"; without it the access check
    	// throws NullPointerException.
    	CSSession ws = (CSSession) pageContext.getSession().getAttribute("workSession");

    	boolean granted = ws.lib.access.action(CSString.trim(attributes.get("actionID")));
    	
    	try {
    		// A denied link keeps its text but loses its click handler. Its href becomes a script
    		// that shows the localized "lib.notGranted" message instead of going to the target.
    		if (!granted) {
    			attributes.remove("onclick");
    			attributes.put("href", "javascript:alert('"+(ws.getLocalString("lib.notGranted"))+"');");
    		}
    		// Removed in both cases, so the permission key never appears in the page.
    		attributes.remove("actionID");
            out.print("<a" + getAttributeList() + ">");
            // The body is written into the same output, between this opening tag and the closing
            // tag from doEndTag.
            return EVAL_BODY_INCLUDE;
        }
        catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }    	
    }
    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().print("</a>");
        }
        catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }
        // Containers may reuse tag instances, so the map is cleared and attributes set for this
        // use do not carry over to the next.
        attributes.clear();
        return EVAL_PAGE;
    }

    /**
     * Null here and in the other BeanInfo getters below means no information is given, and -1
     * means no default property or event.
     */
    public BeanDescriptor getBeanDescriptor() {
        return null;
    }

    /**
     * Parent descriptors come first, then this tag's own; each names only a setter and leaves the
     * read method null. If any descriptor cannot be built, the error is printed and null is
     * returned.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] pdSuper = super.getPropertyDescriptors();
            PropertyDescriptor[] pd = {
new PropertyDescriptor("actionID", ATag.class, null, "setActionID"),
new PropertyDescriptor("id", ATag.class, null, "setId"),
new PropertyDescriptor("alt", ATag.class, null, "setAlt"),
new PropertyDescriptor("onselect", ATag.class, null, "setOnselect"),
new PropertyDescriptor("onchange", ATag.class, null, "setOnchange"),
new PropertyDescriptor("accept", ATag.class, null, "setAccept"),
new PropertyDescriptor("align", ATag.class, null, "setAlign"),
new PropertyDescriptor("accept-charset", ATag.class, null, "setAccept_charset"),
new PropertyDescriptor("charset", ATag.class, null, "setCharset"),
new PropertyDescriptor("type", ATag.class, null, "setType"),
new PropertyDescriptor("name", ATag.class, null, "setName"),
new PropertyDescriptor("href", ATag.class, null, "setHref"),
new PropertyDescriptor("hreflang", ATag.class, null, "setHreflang"),
new PropertyDescriptor("target", ATag.class, null, "setTarget"),
new PropertyDescriptor("rel", ATag.class, null, "setRel"),
new PropertyDescriptor("rev", ATag.class, null, "setRev"),
new PropertyDescriptor("accesskey", ATag.class, null, "setAccesskey"),
new PropertyDescriptor("shape", ATag.class, null, "setShape"),
new PropertyDescriptor("coords", ATag.class, null, "setCoords"),
new PropertyDescriptor("tabindex", ATag.class, null, "setTabindex"),
new PropertyDescriptor("onfocus", ATag.class, null, "setOnfocus"),
new PropertyDescriptor("onblur", ATag.class, null, "setOnblur")            };

            PropertyDescriptor[] rv = new PropertyDescriptor[pdSuper.length + pd.length];
            System.arraycopy(pdSuper, 0, rv, 0, pdSuper.length);
            System.arraycopy(pd, 0, rv, pdSuper.length, pd.length);
            return rv;
        }
        catch (IntrospectionException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return null;
    }

    public int getDefaultPropertyIndex() {
        return - 1;
    }


    public MethodDescriptor[] getMethodDescriptors() {
        return null;
    }


    public int getDefaultEventIndex() {
        return - 1;
    }


    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }


    public Image getIcon(int iconType) {
        return null;
    }

}
