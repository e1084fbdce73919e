/*
 * Stand-in for the SIP/media engine's checked exception (the engine itself is not rebuilt here).
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public LinphoneCoreException(String message) {
		super(message);
	}
}
