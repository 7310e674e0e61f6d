package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML2Object converts an XML snippet into bean objects.
 */
public class XML2Object {

    /**
     * COPYRIGHT <br>
     * This COPYRIGHT slot provides the module version
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM" +
        "5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
        "@(#)71   1.2.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/common/" +
        "XML2Object.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 12/24/08 17:44:52";

    /**
     * MAINT LABEL <br>
     * This label contains the maintenance version of this file
     */
    public static final String MAINT = "@(#) 193394";

    private static final String TRACE_LOGGER =
        "CYN.trc.jmxe.itcam.toolkit.common.XML2Object";

    private static final IExtendedLogger traceLogger =
                                        LogUtil.getTraceLogger(TRACE_LOGGER);

    /**
     * Converts a XML file to bean object.
     *
     * @param filename the XML file name
     * @param o the bean object, which uses same package, class, property, and
     * attribute name as element or attribute name in XML file.
     * @throws XML2ObjectException
     */
    public static void convert(String filename, Object o)
    		throws XML2ObjectException {
        String mn = "convert(String filename, Object o)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              mn,
                              XML2Object.class.getName(),
                              filename,
                              o);
        }
        // try-with-resources closes the file even when parsing fails; an unreadable or missing
        // file becomes an XML2ObjectException carrying only the message.
        try (FileReader fileReader = new FileReader(filename))
        {
            // Reading from a file never enables validation.
            convert(fileReader, o, false);
        }
        catch (IOException ioe)
        {
            throw new XML2ObjectException(ioe.getMessage());
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                             mn,
                             XML2Object.class.getName());
        }
    }

    /**
     * Converts a XML content reader to bean object.
     * @param reader XML content reader.
     * @param o the bean object, which uses same package, class, property, and
     * attribute name as element or attribute name in XML fils.
     * @throws XML2ObjectException
     */
    public static void convert(Reader reader, Object o)
    		throws XML2ObjectException {
        convert(reader, o, false);
    }

    /**
     * Converts a XML content reader to bean object.
     * @param reader XML content reader.
     * @param o the bean object, which uses same package, class and attribute
     * name as element or attribute name in XML fils.
     * @param validate parameter specifying whether or not to enforce XML
     * validation
     * @throws XML2ObjectException
     */
    public static void convert(
        Reader reader, Object o, boolean validate)
        throws XML2ObjectException {
        String mn = "convert(Reader reader, Object o, boolean validate)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            Object[] po = new Object[3];
            po[0] = reader;
            po[1] = o;
            po[2] = new Boolean(validate);
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              mn,
                              XML2Object.class.getName(),
                              po);
        }
        try {
            // The builder comes from another XML2Object class in the ai.xml package.
            DocumentBuilder builder =
                com.ibm.tivoli.itcam.toolkit.ai.xml.XML2Object.getDocumentBuilder(null);
            // The error handler is set before parsing so that parser errors are routed through it.
            builder.setErrorHandler(
                new com.ibm.tivoli.itcam.toolkit.jmxe.common.
                                            XMLErrorHandler());
            Document document = builder.parse(new InputSource(reader));
            Element e = document.getDocumentElement();

            // Mapping starts at the root element, whose attributes and children are applied to the
            // bean passed in; the root element's name itself is not used.
            setNodeNameValue(e, o);
        }
        catch (SAXParseException pe) {
            // Error generated by the parser
            throw new XML2ObjectException("Parsing error at line "
                + pe.getLineNumber() + "\n" + pe.getMessage());
        }
        catch (SAXException sxe) {
            // Error generated by this application
            // (or a parser-initialization error)
            throw new XML2ObjectException(sxe.getMessage());
        }
        catch (IOException ioe) {
            // I/O error
            throw new XML2ObjectException(ioe.getMessage());
        }
        catch (Exception e) {
            // any other error
            throw new XML2ObjectException(e.getMessage());
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.exit(LogLevel.DEBUG_MAX,mn,
                             XML2Object.class.getName());
        }
    }

    /**
     * Gives attribute name and value in the input element.
     * Added attribute name and attribute value as Stack order.
     * Means, it adds name in the first place and then value.
     * Eg: it adds name("Name") first and then value("Sample")
     * for this element - <Human Name="Sample" Gender="Female"></Human>.
     * @param e A DOM node.
     * @param attrstack Stack of attribute name and value pair.
     *              Caller needs to create and pass the Stack object.
     */
    protected static void getAttrNameValue(Node e, Stack attrstack) {
        String mn = "getAttrNameValue(Node e, Stack attrstack)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              mn,
                              XML2Object.class.getName(),
                              e,
                              attrstack);
        }
        Attr attr= null;
        // Nodes that are not elements add nothing, so the stack is left as it was.
        if(e instanceof Element){
            NamedNodeMap nnm = e.getAttributes();
            for ( int i=0;i<nnm.getLength();i++){
                attr = (Attr)nnm.item(i);
                // Name then value per attribute, so the value is on top: callers must pop value
                // first, then name.
                attrstack.push(attr.getNodeName());
                attrstack.push(attr.getNodeValue());

            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                             mn,
                             XML2Object.class.getName());
        }
    }

    /**
     * Walks a DOM subtree and writes attributes and text into o. Child elements are resolved to
     * nested objects by element name; text nodes stay on the parent's object. Comments are
     * skipped.
     */
    protected static void setNodeNameValue(Node child, Object o)
    		throws XML2ObjectException {
        String mn = "setNodeNameValue(Node child, Object o)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              mn,
                              XML2Object.class.getName(),
                              child,
                              o);
        }
        if (child.getNodeType() == (short)Node.COMMENT_NODE)
            return;
        try {
            if (child instanceof Element ||
                child instanceof EntityReference) {

                // A fresh stack for each node, so attributes never leak between siblings.
                Stack attrstack = new Stack();
                getAttrNameValue(child, attrstack);
                while (!attrstack.empty()){
                    // Pop order mirrors the push order in getAttrNameValue: value first, then
                    // name.
                    String attrvalue = (String) attrstack.pop();
                    String attrname = (String) attrstack.pop();
                    XML2ObjectUtil.set(o, attrname, attrvalue);
                }

                for (Node child1 = child.getFirstChild();
                     child1 != null; child1 = child1.getNextSibling()) {
                    // Text children keep the current object, because their value is set by the
                    // parent element's name below.
                    Object o1 = o;

                    if (!child1.getNodeName().equals("#text")) {

                        // Any other node, including comments, is resolved by name before the
                        // recursion; a comment child is therefore still looked up, then ignored on
                        // entry.
                        o1 = XML2ObjectUtil.getObject(o, child1.getNodeName());
                    }
                    setNodeNameValue(child1, o1);
                }
            }

            if (child instanceof Text) {

                String value = child.getNodeValue();
                // Whitespace-only text between elements is ignored, so indentation does not
                // overwrite bean properties.
                if (value.trim().length() > 0 && !value.equals("\n")) {

                    // The property name is the enclosing element's name; e.g. <Name>Sample</Name>
                    // sets "Name" to "Sample".
                    XML2ObjectUtil.set(o, child.getParentNode().getNodeName(),
                                       child.getNodeValue());
                }
            }
        }
        catch (Exception e) {
            // Wrapping an XML2ObjectException here again keeps only its message, so each recursion
            // level re-wraps it.
            throw new XML2ObjectException(e.getMessage());
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                             mn,
                             XML2Object.class.getName());
        }
    }
}
