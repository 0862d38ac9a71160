/*
 * Extends the serialized connection settings with a flag and a second engine host string, which
 * defaults to empty.
 */
package com.torlavex.integration.wswb.core;

public class CMSRegisteredConnectionNew extends CMSRegisteredConnection {
	private static final long serialVersionUID = 812442176158356506L;
	public boolean dynamicEngineConfig;
	public String dynamicEngineHost = "";
}
