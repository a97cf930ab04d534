package com.lanbetra.lastpod;

/**
 * One XML attribute of a nodeData: its name and value.
 */
public class Attribute
	{
	String name=null;
	String value=null;

	public Attribute(String name,String value)
		{
		this.name=name;
		this.value=value;
		}

	public String getName()
		{
		return(name);
		}

	public String getValue()
		{
		return(value);
		}
	}
