package two.funny.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Robolectric is the app's host here. These are the device's parts that Robolectric leaves to
 * its caller: letting the main thread run while the app's background work finishes, running the
 * services and opening the activities that the app asked for.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main thread until the condition holds; fails after 20 seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in 20 seconds");
			}
			Thread.sleep(10);
		}
	}

	/** Creates and starts each service that the app has asked to start; returns how many. */
	public static int runStartedServices() {
		int started = 0;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<? extends Service> service = load(intent).asSubclass(Service.class);
			Robolectric.buildService(service, intent).create().startCommand(0, ++started);
		}
		return started;
	}

	/** Opens the activity that the app asked for last; null when it asked for none. */
	public static Activity launchNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> activity = load(intent).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static Class<?> load(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("the manifest names a missing class", e);
		}
	}

	/** The activity's name, its title and the texts that it shows. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n')
				.append("title: ").append(activity.getTitle()).append('\n');
		texts(activity.findViewById(android.R.id.content), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
