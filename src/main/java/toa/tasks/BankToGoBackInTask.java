package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;
import gg.normetro.client.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.runelite.api.Client;
import net.runelite.api.TileObject;
import net.runelite.client.plugins.squire.BankLoadouts;
import net.runelite.client.plugins.squire.bankloadouts.BankLoadout;
import net.unethicalite.api.entities.TileObjects;
import net.unethicalite.api.items.Bank;

/**
 * Each isComplete call takes at most one banking step. It returns false (intConstants[0] is 0)
 * when it stops early or a step fails, and true (intConstants[1] is 1) after it clicks a bank
 * object or once the loadout withdrawal succeeds.
 */
@TaskDesc(name = "Banking to go back in", priority = 10, blocking = true)
public class BankToGoBackInTask extends TaskBase {
  /**
   * initIntConstants fills this with small values used as indices. It also holds 5, the array
   * length and retry count, 2, the cipher mode, and 8, the DES key length.
   */
  private static int[] intConstants;
  private static String[] stringConstants;

  @Inject
  protected BankToGoBackInTask(final Client client, final TOAConfig config) {
    super(client, config);
  }

  @Override
  public boolean isComplete() {
    final BankLoadout loadout = config.loadout().selected(BankLoadout.class);
    if (isZero42(loadout.needsToBank() ? 1 : 0)) {
      Log.info(stringConstants[intConstants[0]]);
      return intConstants[0] != 0;
    } else if (isNonZero47(Bank.isPinWindowOpen() ? 1 : 0)) {
      Log.info(stringConstants[intConstants[1]]);
      return intConstants[0] != 0;
    } else if (isZero42(Bank.isOpen() ? 1 : 0)) {
      // The bank is closed, so look up the nearest object named by stringConstants[2]. If nothing
      // matches, return false so a later call can try again.
      final TileObject nearest = TileObjects.getNearest(new String[]{stringConstants[intConstants[2]]});
      if (isNull60(nearest)) {
        return intConstants[0] != 0;
      }
      nearest.interact(stringConstants[intConstants[3]]);
      return intConstants[1] != 0;
    } else if (isZero42(BankLoadouts.withdrawWithRetries(loadout, intConstants[4]) ? 1 : 0)) {
      Log.info(stringConstants[intConstants[5]]);
      return intConstants[0] != 0;
    }
    return intConstants[1] != 0;
  }

  // Decrypts a Base64 string with a key derived from the digest of the given key
  private static String decryptDesEmptyKey(String encryptedText, String key) {
    try {
      final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      final Cipher cipher = Cipher.getInstance("");
      // Mode 2 equals Cipher.DECRYPT_MODE.
      cipher.init(intConstants[2], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Decrypts a Base64 string with DES, using the truncated digest of the given key
  private static String decryptDes29(String encryptedText, String key) {
    try {
      // Arrays.copyOf trims the digest, or pads it with zeros, to intConstants[6], which is 8
      // bytes, the key length DES requires.
      final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
      final Cipher cipher = Cipher.getInstance("DES");
      cipher.init(intConstants[2], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Base64-decodes the input, then XORs it with the repeating key
  private static String decodeXor(String encodedString, String key) {
    // The decoded bytes are turned into a UTF-8 string first, so the XOR works on chars, not raw
    // bytes.
    encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    final StringBuilder result = new StringBuilder();
    final char[] keyChars = key.toCharArray();
    int i = intConstants[0];
    final char[] charArray;
    final int length = (charArray = encodedString.toCharArray()).length;
    int j = intConstants[0];
    // The key index i and the text index j both start at 0 and advance together. For example, key
    // "ab" XORs three chars with a, b, a. An empty key makes i % 0 throw ArithmeticException on
    // non-empty input.
    while (isLessThan6(j, length)) {
      final char character = charArray[j];
      result.append((char) (character ^ keyChars[i % keyChars.length]));
      ++i;
      ++j;
    }
    return String.valueOf(result);
  }

  static {
    // The order matters: initStringConstants and the decrypt helpers read intConstants for the
    // array size, indices, cipher mode and key length, so calling them first would throw
    // NullPointerException.
    initIntConstants();
    initStringConstants();
  }

  private static boolean isZero42(final int n) {
    return n == 0;
  }

  private static boolean isNonZero47(final int n) {
    return n != 0;
  }

  private static boolean isLessThan6(final int n, final int n2) {
    return n < n2;
  }

  private static boolean isNull60(final Object o) {
    return o == null;
  }

  private static void initStringConstants() {
    // The length is intConstants[4], which is 5. Slots 0 to 3, plus slot intConstants[5] (4), are
    // filled, covering every index isComplete reads.
    stringConstants = new String[intConstants[4]];
    stringConstants[intConstants[0]] = decryptDes29("", "");
    stringConstants[intConstants[1]] = decodeXor("", "");
    stringConstants[intConstants[2]] = decryptDes29("", "");
    stringConstants[intConstants[3]] = decryptDesEmptyKey("", "");
    stringConstants[intConstants[5]] = decryptDes29("", "");
  }

  private static void initIntConstants() {
    intConstants = new int[7];
    // The left operand equals the value that the right operand XORs with -1, so the & keeps no
    // bits and the result is 0.
    intConstants[0] = (0xf0 ^ 0xa6 ^ (0x69 ^ 0x2a)) & ("   ".length() ^ (0xab ^ 0xbd) ^ -" ".length());
    intConstants[1] = " ".length();
    intConstants[2] = "  ".length();
    intConstants[3] = "   ".length();
    intConstants[4] = 0xb6 ^ 0xb3;
    intConstants[5] = 0xB ^ 0x7D ^ (0xE0 ^ 0x92);
    intConstants[6] = 0x12 ^ 0x4c ^ (0x4a ^ 0x1c);
  }
}
