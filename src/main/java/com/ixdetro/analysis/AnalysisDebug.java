package com.ixdetro.analysis;

import android.content.Context;

/**
 * Reports of network trouble, for finding problems in the field.
 */
public class AnalysisDebug {

	/**
	 * Sends a "netexception" record: name says what failed (e.g. "image_load_e"), the arguments
	 * are the URL, the error code and the storage note.
	 */
	public static void sendNetworkException(Context context, String name, String url, int exCode, String sdCard) {
		IxdetroAnalysis.init(context);
		IxdetroAnalysis.send(IxdetroAnalysis.record(context, "netexception", name, url, String.valueOf(exCode), sdCard));
	}
}
