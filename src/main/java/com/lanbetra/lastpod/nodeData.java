/*
 * Holds one parsed XML element: namespace, local and qualified names, trimmed text value,
 * attributes, and a list of child nodes. SAXParserWrapper creates one in startElement, sets its
 * value in endElement, and attaches children with addSubNode only for elements inside an image
 * element. Util.getUrls reads the names and looks attributes up with getNamedItem.
 */
package com.lanbetra.lastpod;

import java.util.Vector;

import org.xml.sax.Attributes;

public class nodeData
	{
        String nameSpace = null; 
        String localName = null;
        String qualifiedName=null;
        String value = null;
        /**
         * Starts as an empty array, so getNamedItem simply finds nothing when the element has no
         * attributes.
         */
        Attribute[] attributes = new Attribute[0];
        /**
         * Filled only through addSubNode, which SAXParserWrapper calls only for children of an
         * image element.
         */
        Vector subNodes;

        public nodeData(String namespaceURI,String localName,String qName,Attributes aList)
                {
                this.nameSpace=namespaceURI;
                this.localName=localName;
                this.qualifiedName=qName;

                if(aList!=null)
                        {
                        int l=aList.getLength();
                        if(l>0)
                                {
                                attributes=new Attribute[l];
                                for(int i=0;i<attributes.length;i++)
                                        {
                                        // Prefers the attribute's local name and falls back to its
                                        // qualified name when that is null or empty. A name still
                                        // missing becomes "", so stored names are never null. For
                                        // example, a parser that reports an empty local name
                                        // stores "url" from the qualified name.
                                        String an=aList.getLocalName(i);
                                        if (an==null)
                                                {
                                                an=aList.getQName(i);
                                                }
                                        else
                                                {
                                                if (an.length()==0) an=aList.getQName(i);
                                                }

                                        if (an==null) an="";
                                        attributes[i]=new Attribute(an,aList.getValue(i));
                                        }
                                }
                        }

                subNodes=new Vector();
                }

        public void setValue(String value)
                {
                this.value=value;
                }

        public String getValue()
                {
                return(value);
                }

        public String getNameSpace()
                {
                return(nameSpace);
                }

        public String getLocalName()
                {
                return(localName);
                }

        public String getQualifiedName()
                {
                return(qualifiedName);
                }

        public Attribute[] getAttributes()
                {
                return(attributes);
                }

        /**
         * Linear search that returns the first attribute whose stored name equals n exactly, or
         * null; lookups are case-sensitive.
         */
        public Attribute getNamedItem(String n)
                {
                Attribute a=null;

                for(int i=0;i<attributes.length;i++)
                        {
                        a=attributes[i];
                        if(n.equals(a.getName())) return(a);
                        }

                return(null);
                }

        public void addSubNode(nodeData n)
                {
                subNodes.addElement(n);
                }

        /**
         * Searches only the direct children, by local name, and returns the first match or null.
         */
        public nodeData getNamedNode(String n)
                {
                nodeData subNode=null;

                for(int i=0;i<subNodes.size();i++)
                        {
                        subNode=(nodeData)subNodes.elementAt(i);
                        if(n.equals(subNode.getLocalName())) return(subNode);
                        }

                return(null);
                }
	}
