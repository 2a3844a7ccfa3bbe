// Stand-in for the billing SDK's encoder: Base64 through android.util.Base64.
package com.belvaren.sdk.monetization.encoding;

import android.util.Base64;

public final class Codec {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
