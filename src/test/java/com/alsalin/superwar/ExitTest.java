/*
 * Runs the inner Child test in a new JVM through JUnitCore, then checks the child's exit code and
 * output. For restart, Child registers a shutdown hook that prints whether the data directory
 * survived, how far ahead the next alarm fires and which activity it targets. The parent parses
 * that one line with a regex.
 */
package com.alsalin.superwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.alsalin.common.SuperwarHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** restart and exitGame end the JVM, so Child runs them in a JVM of its own. */
public class ExitTest {
	private String runChild(String call) throws Exception {
		// Uses the same java binary and classpath as this JVM and passes the call as a system
		// property. Merging stderr lets failures show up in the output.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Drobolectric.usePreinstrumentedJars=false", "-Dcall=" + call, "org.junit.runner.JUnitCore", Child.class.getName())
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so a child that fills its pipe cannot block both
		// processes.
		String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the assertion message, so a nonzero exit shows what the child printed.
		assertEquals(out, 0, child.waitFor());
		return out;
	}

	@Test
	public void exitGameExitsWithZero() throws Exception {
		runChild("exitGame");
	}

	@Test
	public void restartCleansDataAndSetsAlarm() throws Exception {
		Matcher m = Pattern.compile("data (\\w+) alarm (\\d+) (\\S+)").matcher(runChild("restart"));
		assertTrue(m.find());
		assertEquals("false", m.group(1));
		// The trigger time minus the time read before restart must fall in [2000, 3000) ms.
		assertTrue(Long.parseLong(m.group(2)) >= 2000 && Long.parseLong(m.group(2)) < 3000);
		assertEquals(STGame.class.getName(), m.group(3));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Child {
		@Test
		public void run() throws Exception {
			STGame game = Robolectric.buildActivity(STGame.class).setup().get();
			if (System.getProperty("call").equals("exitGame")) {
				SuperwarHelper.exitGame();
			} else {
				final File dataDir = new File(game.getFilesDir().getParent());
				final AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
				final long before = System.currentTimeMillis();
				// restart does not return, so the hook, run as the JVM ends, is the only place its
				// effects can be observed.
				Runtime.getRuntime().addShutdownHook(new Thread() {
					@Override
					public void run() {
						ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
						System.out.println("data " + dataDir.exists() + " alarm " + (alarm.getTriggerAtMs() - before) + " "
								+ shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
					}
				});
				SuperwarHelper.restart(100);
			}
			// Reached only if the call returned; the failure makes JUnitCore exit nonzero, which
			// runChild asserts against.
			fail("still running");
		}
	}
}
