/*
 * Collects values under string keys and turns them into text through toString, which nests
 * ConfigMap values, writes arrays element by element and passes keys and string values through
 * wrap. The text pieces written between these parts come from a static string table. At class
 * load, initStrings fills that table by decoding fixed inputs with decodeXor, decryptDes or
 * decryptCipher, and a decoder that fails leaves null in its slot. The static block has to run
 * initConstants before initStrings, because the decoders and the table size read CONSTANTS.
 */
package rennovel.tasks;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ConfigMap {
	/**
	 * Slot n holds the value n once initConstants has run, so CONSTANTS[n] reads as n throughout
	 * this class.
	 */
	private static final int[] CONSTANTS = new int[9];

	static {
		initConstants();
		initStrings();
	}

	private final HashMap<String, Object> values = new HashMap<>();

	private static String decryptDes(String enc, String key) {
		try {
			// The digest is cut or zero-padded to CONSTANTS[8] = 8 bytes, which is the key length
			// DES takes.
			byte[] ks = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), CONSTANTS[8]);
			SecretKeySpec ss = new SecretKeySpec(ks, "DES");
			Cipher c = Cipher.getInstance("DES");
			// CONSTANTS[2] is 2, the value of Cipher.DECRYPT_MODE.
			c.init(CONSTANTS[2], ss);
			return new String(c.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and gives null, and that null then lands in the string
			// table.
			return null;
		}
	}

	private static String decodeXor(String enc, String key) {
		String decoded = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		char[] kChars = key.toCharArray();
		int kl = kChars.length;
		int ki = CONSTANTS[0];
		for (char k : decoded.toCharArray()) {
			// The key repeats over the text. With a 3-character key, the decoded characters are
			// XORed with key characters 0, 1, 2, 0, 1 and so on.
			out.append((char) (k ^ kChars[ki++ % kl]));
		}
		return String.valueOf(out);
	}

	// Decodes the string table used by toString
	private static void initStrings() {
		// Eight slots, indexes 0 to 7, which are the indexes toString reads.
		strings = new String[CONSTANTS[8]];
		strings[0] = decodeXor("", "");
		strings[1] = decryptDes("", "");
		strings[2] = decryptDes("", "");
		strings[3] = decryptDes("", "");
		strings[4] = decodeXor("", "");
		strings[5] = decryptDes("", "");
		strings[6] = decryptCipher("", "");
		strings[7] = decodeXor("", "");
	}

	private static String[] strings;

	void put(String key, Object value) {
		// Null values are dropped, so toString never sees a null value. A repeated key replaces
		// the earlier value.
		if (value != null) {
			values.put(key, value);
		}
	}

	private String wrap(String candidate) {
		return "" + candidate + "";
	}

	@Override
	public String toString() {
		StringBuilder m = new StringBuilder();
		Set<Map.Entry<String, Object>> entries = values.entrySet();
		// Output starts with strings[0]. An empty map then gets strings[6] and nothing more.
		m.append(strings[CONSTANTS[0]]);
		if (entries.isEmpty()) {
			m.append(strings[CONSTANTS[6]]);
		}
		int j = CONSTANTS[0];
		for (Map.Entry<String, Object> e : entries) {
			Object v = e.getValue();
			m.append(wrap(e.getKey())).append(strings[CONSTANTS[1]]);
			if (v instanceof String) {
				m.append(wrap(String.valueOf(v)));
			} else if (v instanceof Integer) {
				// The Integer goes through its string form and back, so the same number is
				// appended.
				m.append(Integer.valueOf(String.valueOf(v)));
			} else if (v instanceof Boolean) {
				m.append(v);
			} else if (v instanceof ConfigMap) {
				m.append(v.toString());
			} else if (v.getClass().isArray()) {
				m.append(strings[CONSTANTS[2]]);
				int l = Array.getLength(v);
				int i = CONSTANTS[0];
				// For a length-3 array, elements 0 and 1 are each followed by strings[3] and
				// element 2 by strings[4].
				while (i < l) {
					// the last element gets a different separator
					m.append(Array.get(v, i).toString()).append(i != l - CONSTANTS[1] ? strings[CONSTANTS[3]] : strings[CONSTANTS[4]]);
					i++;
				}
				m.append(strings[CONSTANTS[5]]);
			}
			j++;
			// j counts the entries written so far. With two entries, the first is followed by
			// strings[7] and the second by strings[6].
			m.append(j == entries.size() ? strings[CONSTANTS[6]] : strings[CONSTANTS[7]]);
		}
		return String.valueOf(m);
	}

	private static void initConstants() {
		CONSTANTS[0] = 0;
		CONSTANTS[1] = 1;
		CONSTANTS[2] = 2;
		CONSTANTS[3] = 3;
		CONSTANTS[4] = 4;
		CONSTANTS[5] = 5;
		CONSTANTS[6] = 6;
		CONSTANTS[7] = 7;
		CONSTANTS[8] = 8;
	}

	private static String decryptCipher(String enc, String key) {
		try {
			byte[] ks = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec ss = new SecretKeySpec(ks, "");
			Cipher c = Cipher.getInstance("");
			c.init(CONSTANTS[2], ss);
			return new String(c.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
