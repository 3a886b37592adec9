/*
 * Checks that DesCipher returns each sample text unchanged through both its plain and URL-safe
 * encrypt/decrypt pairs, that encryptWithKey output opens with a standard DES/CBC/PKCS5Padding
 * cipher, and that a different key does not restore the text.
 */
package com.syberex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {
	/**
	 * Covers an empty string, one byte, exactly one eight-byte block (so padding adds a whole
	 * block), and multibyte UTF-8 spanning many blocks.
	 */
	private static final String[] TEXTS = {"", "a", "8 bytes!", "爱心壁纸 ♥ hearts on a live wallpaper, longer than many cipher blocks of eight bytes each"};

	@Test
	public void textComesBackThroughEachPair() throws Exception {
		DesCipher cipher = new DesCipher("k3y$abcd");
		String key = "abcdefgh";
		for (String text : TEXTS) {
			assertEquals(text, cipher.decrypt(cipher.encrypt(text)));
			assertEquals(text, cipher.decryptUrlSafe(cipher.encryptUrlSafe(text)));

			Cipher standard = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The same eight key bytes serve as both DES key and IV.
			standard.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"), new IvParameterSpec(key.getBytes()));
			// The MIME decoder skips line breaks, in case the Base64 output wraps them.
			byte[] encrypted = java.util.Base64.getMimeDecoder().decode(DesCipher.encryptWithKey(text, key));
			assertEquals(text, new String(standard.doFinal(encrypted), "UTF-8"));
		}
	}

	@Test
	public void wrongKeyGivesNoPlainText() {
		String encrypted = new DesCipher("k3y$abcd").encrypt(TEXTS[3]);
		assertNotEquals(TEXTS[3], new DesCipher("other#ky").decrypt(encrypted));
	}
}
