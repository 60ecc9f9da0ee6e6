package com.soldaren.common.utils;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * DOM 解析和输出
 */
public class XmlUtils {

    /** Parses the stream as XML; null if it is null or not well-formed. */
    public static Document getDocument(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The value of the named attribute (or child node) in the map; null if absent. */
    public static String getNodeValue(NamedNodeMap attrs, String key) {
        if (attrs == null || key == null) {
            return null;
        }
        Node node = attrs.getNamedItem(key);
        return node == null ? null : node.getNodeValue();
    }

    /** The document written back as XML text (UTF-8 declaration); "" if it can't be written. */
    public static String docToString(Document doc) {
        if (doc == null) {
            return "";
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
