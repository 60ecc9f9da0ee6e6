package com.soldaren.wallpaper.data.parser;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads list items from the elements of a cached list and writes them back.
 */
public interface IParseByXml<T> {
    /**
     * The item of one element, null for an element the parser does not know.
     */
    T parse(Node node);

    void serialize(T data, XmlSerializer serializer);
}
