package com.hp.asd.mpmu.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *  Enable to have multiple-thread use of a single DocumentBuilder instances
 */
public interface DocumentBuilderSynchronized
{
  // Create an empty DOM Document.
  public abstract Document newDocument (
    );

  // Parse the content of the given URI as an XML document and return a new DOM Document object.
  public abstract Document parse (
    String uri
    )
    throws SAXException, IOException;

  // Parse the content of the given file as an XML document and return a new DOM Document object.
  public abstract Document parse (
    File f
    )
    throws SAXException, IOException;

  // Parse the content of the given input source as an XML document and return a new DOM Document object.
  public abstract Document parse (
    InputSource is
    )
    throws SAXException, IOException;

  // Parse the content of the given input stream as an XML document and return a new DOM Document object.
  public abstract Document parse (
    InputStream is
    )
    throws SAXException, IOException;
  
    // Parse the content of the given input stream as an XML document and return a new DOM Document object.
  public abstract Document parse (
    InputStream is,
    String systemId
    )
    throws SAXException, IOException;
}
