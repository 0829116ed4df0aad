package se.c2.business.util;

import java.nio.charset.StandardCharsets;

import com.google.common.hash.Hashing;

public final class Encryption {
	private Encryption() {
	}

	/** Enciphers a password one way: the hex SHA-256 of its UTF-8 bytes; no password stays none. */
	public static String cipher(String password) {
		return password == null ? null : Hashing.sha256().hashString(password, StandardCharsets.UTF_8).toString();
	}
}
