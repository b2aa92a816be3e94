// Stand-in for the QR scanner screen (a modified copy of the barcode-scanner app's CaptureActivity
// that used the phone's camera, which is not here). It decodes the picture file named by the system
// property qr.image with the zxing core library and returns the text as the extra "valueData";
// without a property, a readable file or a code in it the result is RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	public static final String PROPERTY_IMAGE = "qr.image";
	public static final String EXTRA_VALUE = "valueData";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty(PROPERTY_IMAGE));
		if (text != null)
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_VALUE, text));
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	/** The text of the code in the picture file, or null. */
	static String decode(String path) {
		if (path == null || path.isEmpty() || !new File(path).isFile())
			return null;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return null;
		try {
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new MultiFormatReader().decode(image, hints).getText();
		} catch (ReaderException | IllegalArgumentException e) {
			return null;
		} finally {
			bitmap.recycle();
		}
	}
}
