/*
 * Guesses a file's text encoding with UniversalDetector. Falls back to UTF-8 when detection
 * returns nothing or any step throws, such as a missing file or an unknown charset name.
 */
package ua.calvatix.livechannels.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.mozilla.universalchardet.UniversalDetector;

import timber.log.Timber;

public class CharsetDetector {

	public static Charset detectCharset(String fileName) {
		try (InputStream is = new BufferedInputStream(new FileInputStream(fileName))) {
			String charsetName = UniversalDetector.detectCharset(is);
			if (!TextUtils.isEmpty(charsetName)) {
				return Charset.forName(charsetName);
			}
		} catch (Exception e) {
			Timber.e(e);
		}

		return StandardCharsets.UTF_8;
	}
}
