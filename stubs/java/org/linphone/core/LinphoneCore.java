/*
 * Plain stand-in for the SIP/media engine, which is not rebuilt here: it offers a fixed set of
 * audio payload types, each with an enabled flag, and registers at once when asked to, since
 * there is no SIP server to talk to.
 */
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinphoneCore {
	private final Map<PayloadType, Boolean> audioCodecs = new LinkedHashMap<PayloadType, Boolean>();
	private volatile boolean registered = false;

	public LinphoneCore() {
		audioCodecs.put(new PayloadType("opus", 48000), true);
		audioCodecs.put(new PayloadType("SILK", 16000), true);
		audioCodecs.put(new PayloadType("SILK", 8000), true);
		audioCodecs.put(new PayloadType("speex", 16000), true);
		audioCodecs.put(new PayloadType("speex", 8000), true);
		audioCodecs.put(new PayloadType("PCMU", 8000), true);
		audioCodecs.put(new PayloadType("PCMA", 8000), true);
		audioCodecs.put(new PayloadType("GSM", 8000), false);
		audioCodecs.put(new PayloadType("G722", 8000), false);
		audioCodecs.put(new PayloadType("iLBC", 8000), false);
	}

	public synchronized PayloadType[] getAudioCodecs() {
		return audioCodecs.keySet().toArray(new PayloadType[0]);
	}

	public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
		if (!audioCodecs.containsKey(pt)) {
			throw new LinphoneCoreException("Unknown payload type " + pt.getMime() + "/" + pt.getRate());
		}
		audioCodecs.put(pt, enable);
	}

	public synchronized boolean isPayloadTypeEnabled(PayloadType pt) {
		return Boolean.TRUE.equals(audioCodecs.get(pt));
	}

	public void refreshRegisters() {
		registered = true;
	}

	public boolean isRegistered() {
		return registered;
	}
}
