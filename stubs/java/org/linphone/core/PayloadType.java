/*
 * Stand-in for the SIP/media engine's payload type (the engine itself is not rebuilt here):
 * an audio codec's mime type and clock rate.
 */
package org.linphone.core;

public class PayloadType {
	private final String mime;
	private final int rate;

	PayloadType(String mime, int rate) {
		this.mime = mime;
		this.rate = rate;
	}

	public String getMime() {
		return mime;
	}

	public int getRate() {
		return rate;
	}
}
