package com.torlavex.synergy.integration.util.common;

/**
 * This class defines message levels, e.g. informational, warning, and error.
 * 
 */
public class Message
{
  /**
   * General information messages.
   */
  public static final int INFORMATION = 10;
  
  /**
   * Mildly serious warning message
   */
  public static final int WARNING = 20;

  /**
   * Serious error message
   */
  public static final int ERROR = 30;
}
