package com.es.jupiter.ibabyview;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class LibBase64 {

	/** Standard Base64 of the UTF-8 bytes, on one line; "admin:1234" gives "YWRtaW46MTIzNA==". */
	public static String encodeString(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
