package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvinor.stubserver.BackendServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

/**
 * The stand-in back end with the sample data of stubs/data, on the app's port, for a test:
 * {@code @Rule public TestServer server = new TestServer();}. stop() and start() let a test take it away.
 */
public class TestServer extends ExternalResource {
	public BackendServer backend;

	@Override
	protected void before() throws IOException {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public void start() throws IOException {
		backend = BackendServer.create(new File("stubs/data")).start(BackendServer.DEFAULT_PORT);
	}

	public void stop() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** A condition the main thread's work should bring about. */
	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (replies of the back end come on other threads). */
	public static void idleUntil(Condition condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
