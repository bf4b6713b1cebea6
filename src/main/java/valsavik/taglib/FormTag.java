/*
 * A JSP tag that writes an HTML form and, at its end tag, builds the text of a JavaScript function
 * that checks the form's fields. doStartTag records the tag in a page-scope list named "forms" and
 * writes the opening tag with a default submit handler. doEndTag closes the form and turns the
 * SimpleFieldTag entries in fields into jsChecks. jsChecks outlives the end tag, while attributes
 * and fields are emptied.
 */
package valsavik.taglib;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class FormTag extends HtmlTag {

    final public static String FILTER="filter";
    final public static String ADD="add";
    final public static String EDIT="edit";

    /**
     * Filled by doEndTag and kept after it, unlike attributes and fields, so the script stays
     * readable through the tag's entry in the "forms" list.
     */
    public String jsChecks;

    /**
     * Every element must be a SimpleFieldTag, or doEndTag throws ClassCastException.
     */
    public Vector fields = new Vector();
    /**
     * Held in a field rather than in the attributes map, so it is never written into the form tag.
     */
    String type;

    public void setAction(String value) {
        attributes.put("action", value);
    }
    public void setMethod(String value) {
        attributes.put("method", value);
    }
    public void setEnctype(String value) {
        attributes.put("enctype", value);
    }
    public void setAccept(String value) {
        attributes.put("accept", value);
    }
    public void setName(String value) {
        attributes.put("name", value);
    }
    public void setOnsubmit(String value) {
        attributes.put("onsubmit", value);
    }
    public void setOnreset(String value) {
        attributes.put("onreset", value);
    }
    public void setTarget(String value) {
        attributes.put("target", value);
    }
    public void setAccept_charset(String value) {
        attributes.put("accept-charset", value);
    }
    public void setType(String value) {
        this.type = value;
    }

    public int doStartTag() throws JspException {

        // Forms vector store
        Vector v = (Vector) pageContext.getAttribute("forms", pageContext.PAGE_SCOPE);
        // Created for the first form of a page; later forms on the same page append to it, in page
        // order.
        if (v == null) {
            v = new Vector();
            pageContext.setAttribute("forms", v, pageContext.PAGE_SCOPE);
        }
        v.addElement(this);

        JspWriter out = pageContext.getOut();
        try {
            Hashtable defaults = new Hashtable();
            // A default handler that ties submit to the generated check function, e.g. form name
            // "ord" gives "return check_ord();".
            defaults.put("onsubmit", "return check_"+get("name")+"();");
            out.print("<form" + getAttributeList(defaults) + ">");
            return EVAL_BODY_INCLUDE;
        } catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }
    }

    public int doEndTag() throws JspException {
        try {
            pageContext.getOut().print("</form>");
        } catch (IOException ex) {
            throw new JspException("Error: IOException while writing to client", ex);
        }

        // check functions
        String formName = (String) this.attributes.get("name");
        // Must be read before the map is cleared below. For form "ord" with one field "qty", the
        // text is a check_ord function whose body is a single chkSingleField(document.ord.qty,
        // "...") call that passes that field's dataType.
        jsChecks = "function check_" + formName+"()\n";
        jsChecks += "{\n";
        for (int i=0; i<fields.size(); i++) {
            SimpleFieldTag sft = (SimpleFieldTag) fields.elementAt(i);  
            jsChecks += "  chkSingleField(document."+formName+"."+sft.get("name")+", \""+sft.dataType+"\");\n";
        }
        jsChecks += "}\n";

        // Cleared so a reused tag instance starts with no attributes and no fields.
        attributes.clear();
        fields.removeAllElements();
        
        
        return EVAL_PAGE;
    }

    /**
     * HtmlTag's descriptors followed by this tag's, as in ATag: the inherited BeanInfo alone
     * would hide these setters from the container.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] pdSuper = super.getPropertyDescriptors();
            PropertyDescriptor[] pd = {
new PropertyDescriptor("action", FormTag.class, null, "setAction"),
new PropertyDescriptor("method", FormTag.class, null, "setMethod"),
new PropertyDescriptor("enctype", FormTag.class, null, "setEnctype"),
new PropertyDescriptor("accept", FormTag.class, null, "setAccept"),
new PropertyDescriptor("name", FormTag.class, null, "setName"),
new PropertyDescriptor("onsubmit", FormTag.class, null, "setOnsubmit"),
new PropertyDescriptor("onreset", FormTag.class, null, "setOnreset"),
new PropertyDescriptor("target", FormTag.class, null, "setTarget"),
new PropertyDescriptor("accept-charset", FormTag.class, null, "setAccept_charset"),
new PropertyDescriptor("type", FormTag.class, null, "setType")            };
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

}
