/*
 * Hashes the password's UTF-8 bytes with SHA-256, renders the 32 digest bytes as 64 lowercase hex
 * characters and compares them with the stored string exactly.
 */
package com.example.suptestsafeworker;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a password against its stored hash: the lowercase hex SHA-256 of the password, as
 * MariaDB's SHA2(password, 256) gives it.
 */
public class PasswordHasher {

    public static boolean verifyPassword(String password, String passwordHash) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints a negative byte as its unsigned value; for
                // example, -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            // The comparison is case-sensitive, so an uppercase hex hash never matches; a null
            // passwordHash gives false.
            return hex.toString().equals(passwordHash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
