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
	Key secretKey;

	// 固定的 CBC 初始向量
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public DesCipher() {}

	public DesCipher(String paramString) {
		setKey(paramString);
	}

	/**
	 * 设定密钥
	 */
	protected void setKey(String paramString)
	{
		try
		{

			this.secretKey = new SecretKeySpec(paramString.getBytes(), "DES");
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	/**
	 * 加密函数
	 */
	protected String encrypt(String paramString)
	{
		String str = "";
		try {
			byte[] arrayOfByte = encryptBytes(paramString.getBytes("UTF8"));
			str = Base64.encodeToString(arrayOfByte, Base64.DEFAULT);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	/**
	 * 加密函数
	 */
	protected String encryptNoWrap(String paramString)
	{
		String str = "";
		try {
			byte[] arrayOfByte = encryptBytes(paramString.getBytes("UTF8"));
			str = Base64.encodeToString(arrayOfByte, Base64.URL_SAFE);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	/**
	 * 自己设定密钥iv
	 */
	public static String encryptWithKey(String paramString1, String paramString2)
	{
		String str = "";
		try {
			IvParameterSpec localIvParameterSpec = new IvParameterSpec(
					paramString2.getBytes());
			DESKeySpec localDESKeySpec = new DESKeySpec(paramString2.getBytes());
			SecretKey localSecretKey = SecretKeyFactory.getInstance("DES")
					.generateSecret(localDESKeySpec);
			Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			localCipher.init(Cipher.ENCRYPT_MODE, localSecretKey, localIvParameterSpec);
			byte[] arrayOfByte = localCipher.doFinal(paramString1
					.getBytes("UTF8"));
			str = Base64.encodeToString(arrayOfByte, Base64.DEFAULT);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	private byte[] encryptBytes(byte[] paramArrayOfByte)
	{
		IvParameterSpec localIvParameterSpec = new IvParameterSpec(iv);
		byte[] arrayOfByte = null;
		try {
			Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			localCipher.init(Cipher.ENCRYPT_MODE, this.secretKey, localIvParameterSpec);
			arrayOfByte = localCipher.doFinal(paramArrayOfByte);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return arrayOfByte;
	}

	/**
	 * 解密函数
	 */
	protected String decrypt(String paramString)
	{
		String str = "";
		try {
			byte[] arrayOfByte = Base64.decode(paramString, Base64.DEFAULT);
			arrayOfByte = decryptBytes(arrayOfByte);
			str = new String(arrayOfByte, "UTF8");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	/**
	 * 解密函数
	 */
	protected String decryptNoWrap(String paramString)
	{
		String str = "";
		try {
			byte[] arrayOfByte = Base64.decode(paramString, Base64.URL_SAFE);
			arrayOfByte = decryptBytes(arrayOfByte);
			str = new String(arrayOfByte, "UTF8");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return str;
	}

	private byte[] decryptBytes(byte[] paramArrayOfByte)
	{
		IvParameterSpec localIvParameterSpec = new IvParameterSpec(iv);
		byte[] arrayOfByte = null;
		try {
			Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			localCipher.init(Cipher.DECRYPT_MODE, this.secretKey, localIvParameterSpec);
			arrayOfByte = localCipher.doFinal(paramArrayOfByte);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return arrayOfByte;
	}
}
