package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennelor.MainService;
import com.fennelor.MainTabActivity;
import com.fennelor.searchActivity;
import com.fennelor.searchresultActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host: it starts what the app asks Android to start, and runs the main
 * looper while the app's own threads work.
 */
public final class Host {
	private Host() {
	}

	// Runs the main looper's tasks one at a time, so that what one task starts is seen at once.
	public static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			if (looper.isIdle())
				Thread.sleep(10);
			else
				looper.runOneTask();
		}
	}

	private static Intent started(Intent intent, Class<?> component) {
		if (intent == null || !intent.getComponent().getClassName().equals(component.getName()))
			throw new AssertionError(component.getSimpleName() + " was not started");
		return intent;
	}

	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Starts the launcher, then the MainService and the searchActivity that it starts, and waits
	 * for the service's server check.
	 */
	public static searchActivity startApp() throws InterruptedException {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent service = started(shadowOf(app).getNextStartedService(), MainService.class);
		Intent search = started(nextStartedActivity(), searchActivity.class);
		Robolectric.buildService(MainService.class, service).create();
		idleUntil("the server check", () -> MainTabActivity.ThreadPoolInited || MainService.ServerFailed);
		return Robolectric.buildActivity(searchActivity.class, search).setup().get();
	}

	// A request has come back once MainService takes tasks again.
	public static void idleUntilAnswered() throws InterruptedException {
		idleUntil("the server's answer", () -> !MainService.hasTask);
	}

	/**
	 * Waits for a search's answer: the searchresultActivity that MainTabActivity starts for the
	 * files found, or null when the search found none.
	 */
	public static searchresultActivity awaitResults() throws InterruptedException {
		Intent[] started = new Intent[1];
		idleUntil("the search's answer", () -> (started[0] = nextStartedActivity()) != null
				|| (!MainService.hasTask && shadowOf(Looper.getMainLooper()).isIdle()));
		return (started[0] == null) ? null
				: Robolectric.buildActivity(searchresultActivity.class, started(started[0], searchresultActivity.class))
						.setup().get();
	}
}
