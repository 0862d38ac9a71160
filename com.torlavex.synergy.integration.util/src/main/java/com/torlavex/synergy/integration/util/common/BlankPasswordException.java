package com.torlavex.synergy.integration.util.common;

/**
 * Checked exception, so every caller must catch or declare it.
 */
public class BlankPasswordException extends Exception {
	// *******************************Constants******************************
	/** Serial version UID for serialization. */
	private static final long serialVersionUID = 1;

	/**
	 * Constructor for a Blank Password Exception.
	 *
	 * @param error String containing the error message
	 */
	public BlankPasswordException(String error) {
		// The message passes straight to Exception, so getMessage returns it unchanged.
		super(error);
	}
	
	/**
	 * Constructor for a Blank Password Exception.
	 * 
	 * @param error String containing the error message
	 * @param cause The root cause Throwable.
	 */
	public BlankPasswordException(String error, Throwable cause) {
		// Keeps the original throwable so getCause and stack traces show where the failure
		// started.
		super(error, cause);
	}

}
