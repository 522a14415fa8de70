package rennovel.tasks;

import com.google.inject.Inject;

import gg.normetro.rennovel.TOAConfig;
import gg.normetro.client.plugins.fw.TaskDesc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;

@TaskDesc(
		name = "Swapping for obelisk",
		register = true
)
public class ObeliskGearSwap extends AbstractSpecTask {
	private static int[] intConstants2;
	private static String[] decodedStrings;

	@Override
	public int[] parseIds(String s) {
		boolean hasObelisk = s.contains(decodedStrings[intConstants2[0]]);
		return hasObelisk ? this.getIds2(this.config.obeliskGear()) : new int[intConstants2[0]];
	}

	@Inject
	public ObeliskGearSwap(TOAConfig config, ExecutorService executorService) {
		super(config, executorService);
	}

	@Override
	public boolean isActive() {
		return this.config.obeliskGear().isSelected();
	}

	private static boolean isLessThan4(final int n, final int n2) {
		return n < n2;
	}

	// Base64-decodes the input, then XORs it with the repeating key.
	private static String xorDecode2(String s, final String s2) {
		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] charArray = s2.toCharArray();
		int n = ObeliskGearSwap.intConstants2[0];
		for (final char c : s.toCharArray()) {
			sb.append((char)(c ^ charArray[n % charArray.length]));
			++n;
		}
		return String.valueOf(sb);
	}

	private static boolean isNonZero7(final int n) {
		return n != 0;
	}

	private static void initInts() {
		(ObeliskGearSwap.intConstants2 = new int[2])[0] = (0xff ^ 0x95 ^ (0xbd ^ 0x99)) & (0x7a ^ 0x13 ^ (0x57 ^ 0x70) ^ -" ".length());
		ObeliskGearSwap.intConstants2[1] = " ".length();
	}

	private static void initStrings() {
		(decodedStrings = new String[ObeliskGearSwap.intConstants2[1]])[ObeliskGearSwap.intConstants2[0]] = xorDecode2("", "");
	}

	static {
		initInts();
		initStrings();
	}
}
