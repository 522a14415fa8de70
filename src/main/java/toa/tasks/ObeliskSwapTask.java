package toa.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;

@TaskDesc(name = "Swapping for obelisk", register = true)
public class ObeliskSwapTask extends SpecSwitchTask
{
    private static String[] obeliskStrings = new String[1];
    private static int[] obeliskConstants = new int[2];
    static {
        initConstants();
        initStrings();
    }


    @Inject
    public ObeliskSwapTask(TOAConfig config, ExecutorService executorService)
    {
        super(config, executorService);
    }



    @Override
    public boolean isReady()
    {
        return config.obeliskGear().isSelected();
    }


    @Override
    public int[] resolveTargetIds(String rawInput)
    {
        if (isNonZero(rawInput.contains(obeliskStrings[obeliskConstants[0]]) ? obeliskConstants[1] : obeliskConstants[0])) {
            return getEquipmentIdsOrEmpty(config.obeliskGear());
        }
        return new int[obeliskConstants[0]];
    }

    private static void initStrings() {
        ObeliskSwapTask.obeliskStrings[obeliskConstants[0]] = decodeString("", "");
    }

    private static boolean isNonZero(final int n) {
        return n != 0;
    }

    private static void initConstants() {
        ObeliskSwapTask.obeliskConstants[0] = (2 + 152 - -24 + 36 ^ 115 + 92 - 67 + 9) & (120 + 196 - 144 + 44 ^ 54 + 60 - 14 + 55 ^ -" ".length());
        ObeliskSwapTask.obeliskConstants[1] = " ".length();
    }

    // Base64-decodes the first argument and XORs it with the characters of the key
    private static String decodeString(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = obeliskConstants[0];
        for (final char c : s.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
        }
        return String.valueOf(sb);
    }
}
