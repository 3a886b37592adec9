/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. An instance holds a key set by setKey, and every instance method uses the
 * class's eight-byte IV. The plain and URL-safe variants differ only in their Base64 flags.
 * encryptWithKey is static and uses one key string as both DES key and IV. Errors are printed and
 * produce an empty string.
 */
package com.syberex.tools;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	/**
	 * Null until setKey succeeds; until then encryptBytes and decryptBytes return null.
	 */
	Key secretKey;

	// 固定的 CBC 初始向量
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * Leaves the key unset; setKey must be called before any encrypt or decrypt.
	 */
	public DesCipher() {}

	public DesCipher(String key) {
		setKey(key);
	}

	/**
	 * 设定密钥
	 */
	protected void setKey(String key)
	{
		try
		{

			// DES needs an 8-byte key; a key of another length is accepted here but makes
			// Cipher.init throw later, which the callers catch.
			this.secretKey = new SecretKeySpec(key.getBytes(), "DES");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 加密函数
	 */
	protected String encrypt(String text)
	{
		String result = "";
		try {
			// If encryptBytes returns null, the Base64 call throws and the result stays empty.
			byte[] bytes = encryptBytes(text.getBytes("UTF8"));
			result = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 加密函数
	 */
	protected String encryptUrlSafe(String text)
	{
		String result = "";
		try {
			byte[] bytes = encryptBytes(text.getBytes("UTF8"));
			// URL_SAFE swaps + and / for - and _, but without NO_WRAP or NO_PADDING the output is
			// still line-wrapped and padded.
			result = Base64.encodeToString(bytes, Base64.URL_SAFE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 自己设定密钥iv
	 */
	public static String encryptWithKey(String text, String key)
	{
		String result = "";
		try {
			// DESKeySpec needs at least 8 bytes and the CBC IV exactly 8, so only an 8-byte key
			// gets past init.
			IvParameterSpec ivSpec = new IvParameterSpec(
					key.getBytes());
			DESKeySpec keySpec = new DESKeySpec(key.getBytes());
			SecretKey desKey = SecretKeyFactory.getInstance("DES")
					.generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, desKey, ivSpec);
			byte[] bytes = cipher.doFinal(text
					.getBytes("UTF8"));
			result = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when the key is unset or invalid.
	 */
	private byte[] encryptBytes(byte[] data)
	{
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] bytes = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, ivSpec);
			bytes = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 解密函数
	 */
	protected String decrypt(String text)
	{
		String result = "";
		try {
			// Text from encryptUrlSafe uses - and _, which these DEFAULT flags fail to decode;
			// decryptUrlSafe handles it.
			byte[] bytes = Base64.decode(text, Base64.DEFAULT);
			bytes = decryptBytes(bytes);
			result = new String(bytes, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密函数
	 */
	protected String decryptUrlSafe(String text)
	{
		String result = "";
		try {
			byte[] bytes = Base64.decode(text, Base64.URL_SAFE);
			bytes = decryptBytes(bytes);
			result = new String(bytes, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A wrong key or damaged input makes doFinal throw, so null comes back and the caller's new
	 * String fails into an empty result.
	 */
	private byte[] decryptBytes(byte[] data)
	{
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] bytes = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, this.secretKey, ivSpec);
			bytes = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
