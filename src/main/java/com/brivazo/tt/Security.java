/*
 * Encrypts chat text for sending through one shared instance. Every call builds its own Cipher,
 * encrypts the UTF-8 bytes with AES in CBC mode with PKCS5 padding under a key and IV fixed when
 * the class loads, and returns the result as Base64 without line breaks.
 */
package com.brivazo.tt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own encryption of chat messages: AES/CBC with the app key, Base64 text out.
 */
public class Security {
	static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The key text must encode to 16, 24 or 32 bytes and the IV text to exactly 16, or init fails
	 * on every call.
	 */
	static final SecretKeySpec KEY = new SecretKeySpec(
			"brivazo.tt.msg.k".getBytes(StandardCharsets.UTF_8), "AES");
	static final IvParameterSpec IV = new IvParameterSpec(
			"brivazo.tt.msg.v".getBytes(StandardCharsets.UTF_8));
	private static final Security INSTANCE = new Security();

	public static Security getInstance() {
		return INSTANCE;
	}

	/** Encrypts the text's UTF-8 bytes and returns the Base64 text of the result as bytes. */
	public byte[] EncryptMsg(String msg) {
		try {
			// A fresh Cipher per call, since a Cipher holds state between calls and is not safe to
			// share.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, IV);
			byte[] encrypted = cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8));
			return Base64.encode(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked crypto failures become unchecked, so callers such as getSendContent need no
			// try block.
			throw new IllegalStateException(e);
		}
	}
}
