package toa.tasks;

import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.unethicalite.api.items.Inventory;

/**
 * combines potion doses by using the lowest-dose potion of a kind on the highest-dose one
 */

@TaskDesc(name = "Decanting potions", priority = 1000, blocking = true)
public class DecantPotions extends ToaTask
        {

    @Inject
    protected DecantPotions(Client client)
    {
        super(client);
    }

    /**
     * interacts with a matching item first if there is one, otherwise decants
     * the first potion kind that has more than one potion in the inventory
     *
     * @return true if an interaction is performed, false otherwise
     */
    
    @Override
    public boolean run()
    {
        Item item = Inventory.getFirst(strings[constants[1]]);
        if (item != null)
        {
            item.interact(strings[constants[0]]);
            return true;
        }

        Set<String> toDecant = Inventory.getAll(potion -> potion.getName().contains(strings[constants[7]])).stream()
                .filter(potion -> potion.hasAction(strings[constants[6]]))
                .map(potion -> potion.getName().split(strings[constants[5]])[0].trim())
                .collect(Collectors.toSet());

        for (String potionGroup : toDecant)
        {
            if (decantPotion(potionGroup))
            {
                return true;
            }
        }

        return false;
    }

    private boolean decantPotion(String potionGroup) {
        List<Item> doses = Inventory.getAll(potion -> ItemGroup.fromItemId(potion.getId()) == null
                && potion.getName().contains(potionGroup)
                && !potion.getName().contains(strings[constants[4]]));

        if (doses.size() <= 1) return false;

        Item lowestDose = doses.stream().min(Comparator.comparingInt(potion -> parseDose(potion.getName()))).orElse(null);
        Item highestDose = doses.stream().filter(potion -> potion != lowestDose).max(Comparator.comparingInt(potion -> parseDose(potion.getName()))).orElse(null);

        if (highestDose == null) return false;
        lowestDose.useOn(highestDose);
        return true;
    }

    private int parseDose(String name) {
        return Integer.parseInt(name.split(strings[constants[2]])[1].split(strings[constants[3]])[0]);
    }

    private static int[] constants;

    private static String[] strings;

    static {
       initConstants();
       initStrings();
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isNotSame(Object first, Object second) {
        return first != second;
    }

    private static void initStrings() {
        strings = new String[constants[8]];
        strings[constants[1]] = decryptWithKey("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = xorDecode("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isLessOrEqual(int a, int b) {
        return a <= b;
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = "".length() ^ " ".length();
        constants[1] = 0;
        constants[2] = "  ".length();
        constants[3] = true ? 3 : 1;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = (0xBB ^ 0x81) & ~(0x3F ^ 0x89);
}

private static String decryptDes(String decode, String st) {
    try {
        SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(st.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(constants[2], secretKey);

        return new String(cipher.doFinal(Base64.getDecoder().decode(decode.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return null;
}

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isLessThan(int p, int q) {
        return p < q;
    }

    private static String decryptWithKey(String decode, String val) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(val.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipherInstance = Cipher.getInstance("");
            cipherInstance.init(constants[2], keySpec);

            return new String(cipherInstance.doFinal(Base64.getDecoder().decode(decode.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String st, String ks) {
      st = new String(Base64.getDecoder().decode(st.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder outputText = new StringBuilder();

        char[] xorKeysArray = ks.toCharArray();
        int xorKeyPointer = constants[1];

        char[] inputCharArray = st.toCharArray();

        int inputLength = inputCharArray.length;
        int charPointer = constants[1];

        while (isLessThan(charPointer, inputLength)) {
            char currentInputChar = inputCharArray[charPointer];

            char processedChar = (char) (currentInputChar ^ xorKeysArray[xorKeyPointer % xorKeysArray.length]);

            outputText.append(processedChar);

            xorKeyPointer++;
            charPointer++;
        }
        
        return String.valueOf(outputText);
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }
}
