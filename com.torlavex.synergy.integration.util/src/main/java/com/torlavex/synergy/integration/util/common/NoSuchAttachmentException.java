package com.torlavex.synergy.integration.util.common;

/**
  * This exception indicates there is no such an attachment in Synergy.
  */ 
public class NoSuchAttachmentException extends Exception {
	
	/**
	 * Changing this value breaks deserialization of this exception.
	 */
	static final long serialVersionUID = -5909447276067917502L;
	
  /**
    * Constructor for the exception.
    * @param error 
    */  
  public NoSuchAttachmentException(String error) {
    super( error );
  }
}
