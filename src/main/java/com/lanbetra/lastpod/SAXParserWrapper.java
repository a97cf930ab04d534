package com.lanbetra.lastpod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Flattens every element into a list of nodeData in document order. Elements inside an image
 * element go into the image node's sub nodes instead of the list.
 */
public class SAXParserWrapper extends DefaultHandler implements EntityResolver,ErrorHandler
	{
	private Vector nodes=new Vector();
	private nodeData currentNode=null;
	private nodeData imageNode;
	private String nodeText;
	private boolean image=false;

	public SAXParserWrapper()
		{
		}

	/*
	 * use to parse a file form the file system or a URL
	 */
	public Vector parseFile(String value) throws SAXException,ParserConfigurationException,IOException
		{
		XMLReader xmlReader = null;

		SAXParserFactory	factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		SAXParser			parser = factory.newSAXParser();

		xmlReader = parser.getXMLReader();
		// These reader features override the factory setting and are not guarded. A parser without
		// the Apache features makes parseFile throw, whereas parseString ignores that case.
		xmlReader.setFeature("http://xml.org/sax/features/validation",true);
		// allow-java-encodings
		xmlReader.setFeature("http://apache.org/xml/features/allow-java-encodings",true);
		xmlReader.setFeature("http://apache.org/xml/features/validation/warn-on-undeclared-elemdef",false);
		xmlReader.setContentHandler(this);
		xmlReader.setEntityResolver(this);
		xmlReader.setErrorHandler(this);

		// parse as a URL or it is a file
		if(value.startsWith("http://") || value.startsWith("https://"))
			{
			xmlReader.parse(value);
			}
		else
			{
			xmlReader.parse(new File(value).toURL().toString());
			}

		return(nodes);
		}

	/*
	 * use to parse a String
	 */
	public Vector parseString(String value) throws SAXException,ParserConfigurationException,IOException
		{
		XMLReader	xmlReader = null;

		SAXParserFactory	factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		SAXParser			parser = factory.newSAXParser();

		xmlReader = parser.getXMLReader();
		try
			{
			xmlReader.setFeature("http://apache.org/xml/features/validation/warn-on-undeclared-elemdef",false);
			}
		catch(Exception e)
			{
			// ignore a feature the parser does not recognize
			}
		xmlReader.setContentHandler(this);
		xmlReader.setEntityResolver(this);                  // do not resolve urls
		xmlReader.setErrorHandler(this);

		try
			{
			// Parse errors are printed and swallowed, so a malformed document returns the nodes
			// collected before the error.
			xmlReader.parse(new InputSource(new ByteArrayInputStream(value.getBytes())));
			}
		catch(Exception e)
			{
			e.printStackTrace(System.out);
			}

		return(nodes);
		}

	/**
	 * Every external entity or DTD resolves to a bare XML declaration, so nothing external is
	 * fetched while parsing.
	 */
	public InputSource resolveEntity(String publicId,String systemId)
		{
    	// return no data - no external resolution takes place

		return(new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes())));
		}

	public void error(SAXParseException e) throws SAXException
		{
		// print any errors
		System.out.println(e);
		}

	public void startElement(String namespaceURI,String localName,String qName,Attributes aList)
		{
		currentNode=new nodeData(namespaceURI,localName,qName,aList);
		// don't add in image nodes
		if(image!=true) nodes.addElement(currentNode);
		nodeText="";
		// filter out the image node details
		// - the image.title node can match a title node outside the image node we must filter it out
		if("image".equals(currentNode.getLocalName()))
			{
			// The image element itself is already in the list, because the flag was still false
			// when it was added. Only its descendants are kept out.
			image=true;
			imageNode=currentNode;
			}
		}

	public void characters(char buffer[],int start,int length)
		{
		// check document for invalid characters the characters & and < are escaped
		// - currently the below filter does not deal with invalid surrogate characters (only & and < are handled)
		if((currentNode!=null) && (nodeText!=null))
			{
			for(int i=start;i<start+length;i++)
				{
				// "&" and "<" are escaped again, so "a&b" is stored as "a&amp;b".
				if(buffer[i]=='&')
					{
					nodeText=nodeText+"&amp;";
					}
				else
					{
					if(buffer[i]=='<')
						{
						nodeText=nodeText+"&lt;";
						}
					else
						{
						nodeText=nodeText+buffer[i];
						}
					}
				}
			}
		}

	public void endElement(String namespaceURI,String localName,String qName)
		{
		if((currentNode!=null) && (nodeText!=null))
			{
			currentNode.setValue(nodeText.trim());
			}

		if((image==true) && "image".equals(localName))
			{
			image=false;
			}
		else
			{
			if(image==true)
				{
				imageNode.addSubNode(currentNode);
				}
			}

		// With currentNode cleared, only elements without child elements get a value. Once a child
		// has closed, any later parent text and the parent's end are skipped.
		currentNode=null;
		}
	}
