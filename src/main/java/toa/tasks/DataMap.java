/*
 * Stores string-keyed values and turns them into text in toString, using token strings that the
 * static initializer recovers when the class loads. put drops null values. toString walks the
 * entries in HashMap order and writes each key, a separator token and the value formatted by its
 * runtime type. The decoders that recover the tokens read intConstants, so the integer table must
 * be filled first.
 */
package toa.tasks;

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

public class DataMap {
    /**
     * Hashes the key text, fits the digest with Arrays.copyOf to the length in intConstants[8] for
     * a DES key, then decrypts the Base64-decoded input using intConstants[2], the value of
     * Cipher.DECRYPT_MODE. Any failure prints the trace and returns null, and initStrings stores
     * that null as it is.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DataMap.intConstants[8]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(DataMap.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A repeated key in put replaces the earlier value.
     */
    private final HashMap<String, Object> values;
    private static int[] intConstants;
    private static String[] stringConstants;

    /**
     * A null value is ignored, so any value already stored under that key stays.
     */
    void put(String str, Object obj) {
        if (obj == null) {
            return;
        }
        this.values.put(str, obj);
    }

    private String wrap(String str) {
        return "" + str + "";
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = key.toCharArray();
        int n = intConstants[0];
        final char[] charArray2 = encoded.toCharArray();
        for (int length = charArray2.length, i = intConstants[0]; i < length; ++i) {
            final char c = charArray2[i];
            // n walks the key cyclically: with key "ab", decoded chars 0, 1 and 2 are XORed with
            // a, b and a.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Follows the same steps as decryptDes, but the whole digest becomes the key and the algorithm
     * names are the literals given here.
     */
    private static String decryptWithKey(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(DataMap.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final Set<Map.Entry<String, Object>> entrySet = this.values.entrySet();
        // n counts the entries written so far, so the last entry gets token 6 and every earlier
        // entry gets token 7.
        int n = intConstants[0];
        sb.append(DataMap.stringConstants[intConstants[0]]);
        // The loop never runs on an empty map, so token 6 is appended right after the opening
        // token.
        if (entrySet.isEmpty()) {
            sb.append(DataMap.stringConstants[intConstants[6]]);
        }
        for (final Map.Entry<String, Object> entry : entrySet) {
            final Object value = entry.getValue();
            sb.append(this.wrap(entry.getKey())).append(DataMap.stringConstants[intConstants[1]]);
            // Strings are passed through wrap like keys, Integer and Boolean print themselves, and
            // a nested DataMap recurses. Any other non-array type adds no value text.
            if (value instanceof String) {
                sb.append(this.wrap(String.valueOf(value)));
            }
            else if (value instanceof Integer) {
                sb.append(value);
            }
            else if (value instanceof Boolean) {
                sb.append(value);
            }
            else if ( value instanceof DataMap) {
                sb.append(value.toString());
            }
            else if (value.getClass().isArray()) {
                sb.append(DataMap.stringConstants[intConstants[2]]);
                final int length = Array.getLength(value);
                for (int i = DataMap.intConstants[0]; i < length; ++i) {
                    sb.append(Array.get(value, i).toString()).append((i != length - DataMap.intConstants[1]) ? DataMap.stringConstants[intConstants[3]] : DataMap.stringConstants[intConstants[4]]);
                }
                sb.append(DataMap.stringConstants[intConstants[5]]);
            }
            sb.append((++n == entrySet.size()) ? DataMap.stringConstants[intConstants[6]] : DataMap.stringConstants[intConstants[7]]);
        }
        return String.valueOf(sb);
    }

    public DataMap() {
        this.values = new HashMap<>();
    }

    private static void initStrings() {
        // A decoder that fails leaves null in its slot.
        stringConstants = new String[8];
        stringConstants[0] = decryptWithKey("", "");
        stringConstants[1] = decryptDes("", "");
        stringConstants[2] = decryptWithKey("", "");
        stringConstants[3] = decryptDes("", "");
        stringConstants[4] = xorDecode("", "");
        stringConstants[5] = xorDecode("", "");
        stringConstants[6] = decryptWithKey("", "");
        stringConstants[7] = xorDecode("", "");
    }

    private static void initInts() {
        intConstants = new int[9];
        intConstants[0] = 0x8C ^ 0xC3 ^ (0x26 ^ 0x69);
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 0x5E ^ 0x32 ^ (0x1D ^ 0x79);
    }

    static {
        // initInts must run first because every decoder called by initStrings reads intConstants.
        initInts();
        initStrings();
    }
}
