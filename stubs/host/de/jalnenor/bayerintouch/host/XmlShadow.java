// Stands in for part of the host: Robolectric's android.util.Xml lacks the native expat SAX
// parser, so this shadow hands Xml's parse methods on to the JDK's SAX parser.
package de.jalnenor.bayerintouch.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses like Android's expat reader: namespace aware, events to the given content handler.
 */
@Implements(Xml.class)
public class XmlShadow {

    @Implementation
    public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            parseSource(new InputSource(new StringReader(xml)), contentHandler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // The charset name lives in the enum's package-private expatName field ("UTF-8" etc.).
        source.setEncoding(ReflectionHelpers.<String>getField(encoding, "expatName"));
        parseSource(source, contentHandler);
    }

    private static void parseSource(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader;
        try {
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        reader.setContentHandler(contentHandler);
        reader.parse(source);
    }
}
