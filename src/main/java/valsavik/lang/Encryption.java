/*
 * Two separate ways of turning strings into ciphertext. Encrypt and Decrypt shift each character
 * by a byte from the static key table, cycling through it; char arithmetic wraps modulo 65536, so
 * Decrypt(Encrypt(s)) returns s. encrypt and decrypt use password-based JCE encryption with a
 * fresh 8-byte random salt and put the Base64 salt in front of the Base64 ciphertext, so decrypt
 * can split them at a fixed offset. The two pairs share no state.
 */
package valsavik.lang;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import java.util.Base64;

public class Encryption
{

	/**
	 * Shift table for Encrypt and Decrypt; changing it changes how previously encrypted strings
	 * decode.
	 */
	static byte key[] =
	{ 1, 2, 3 };
	/**
	 * Written with the key length by every Encrypt and Decrypt call.
	 */
	static int k;

	public Encryption()
	{
	}

	/**
	 * pos wraps to 0 on reaching k, so character i uses key[i % k]; with a three-entry key,
	 * characters 0, 3 and 6 all use key[0].
	 */
	public static String Encrypt(String pwd)
	{
		int pos = 0;
		k = key.length;
		StringBuffer pwd_crypt = new StringBuffer();
		for (int i = 0; i < pwd.length(); i++)
		{
			if (pos == k)
				pos = 0;
			pwd_crypt.append((char) (pwd.charAt(i) + key[pos]));
			pos++;
		}

		return new String(pwd_crypt);
	}

	/**
	 * Mirrors Encrypt exactly, subtracting the same shift at the same position so each character
	 * is restored.
	 */
	public static String Decrypt(String pwd)
	{
		int pos = 0;
		k = key.length;
		StringBuffer pwd_decrypt = new StringBuffer();
		for (int i = 0; i < pwd.length(); i++)
		{
			if (pos == k)
				pos = 0;
			pwd_decrypt.append((char) (pwd.charAt(i) - key[pos]));
			pos++;
		}

		return new String(pwd_decrypt);
	}

	/**
	 * Eight salt bytes encode to exactly 12 MIME Base64 characters (two full 3-byte groups plus
	 * one padded group), the offset decrypt relies on. Only a missing algorithm yields ""; other
	 * failures propagate to the caller.
	 */
	public static String encrypt(char password[], String plaintext)
	      throws Exception
	{
		Random random = new SecureRandom();
		byte salt[] = new byte[8];
		random.nextBytes(salt);
		javax.crypto.spec.PBEKeySpec keySpec = new javax.crypto.spec.PBEKeySpec(password);
		try
		{
			Base64.Encoder encoder = Base64.getMimeEncoder();
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			javax.crypto.spec.PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ITERATIONS);
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			byte ciphertext[] = cipher.doFinal(plaintext.getBytes("UTF8"));
			return encoder.encodeToString(salt) + encoder.encodeToString(ciphertext);
		} catch (NoSuchAlgorithmException e1)
		{
			System.out.println("Algoritmo non supportato");
		}
		return "";
	}

	/**
	 * The first 12 characters are the salt; the same password and ITERATIONS as in encrypt are
	 * needed, and any line breaks in the ciphertext part are ignored by the MIME decoder.
	 */
	public static String decrypt(char password[], String input)
	      throws Exception
	{
		try
		{
			Base64.Decoder decoder = Base64.getMimeDecoder();
			String salt64 = input.substring(0, 12);
			String ciphertext64 = input.substring(12);
			byte salt[] = decoder.decode(salt64);
			byte ciphertext[] = decoder.decode(ciphertext64);
			javax.crypto.spec.PBEKeySpec keySpec = new javax.crypto.spec.PBEKeySpec(password);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			javax.crypto.spec.PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ITERATIONS);
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
			byte plaintextArray[] = cipher.doFinal(ciphertext);
			return new String(plaintextArray, "UTF8");
		} catch (NoSuchAlgorithmException e1)
		{
			System.out.println("Algoritmo non supportato");
		} catch (NoSuchPaddingException e2)
		{
			System.out.println("Padding non supportato");
		}
		return "";
	}

	public static void main(String args[])
	{
		new Encryption();
		System.out.println(Decrypt("MCXSC"));

	}

	/**
	 * encrypt and decrypt must use the same count, or decryption fails.
	 */
	private static final int ITERATIONS = 1000;
	public static final String defaultPwd = "DEFAULT_PASSWORD_PLACEHOLDER";

}
