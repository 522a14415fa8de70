package toa.tasks;

import example.Host;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A started plugin on the stand-in host for each test, its actions recorded but not printed. */
abstract class HostTest {
	Host host;

	@BeforeEach
	void start() throws Exception {
		host = started();
	}

	@AfterEach
	void stop() throws Exception {
		host.stop();
	}

	static Host started() throws Exception {
		Host host = new Host();
		host.client.printActions = false;
		host.start();
		return host;
	}

	/** Plays the lines and returns what they printed (task and event-bus exceptions included). */
	String play(String... lines) throws Exception {
		return stdout(() -> host.play(lines));
	}

	/** Whether an action starting with the prefix was recorded. */
	boolean acted(String prefix) {
		return host.client.actions.stream().anyMatch(a -> a.startsWith(prefix));
	}

	/** Runs the step and returns what it printed to System.out. */
	static String stdout(Step step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			step.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	interface Step {
		void run() throws Exception;
	}
}
