/*
 * Drives the app's push path under Robolectric. Launching the splash and running the services it
 * starts leads to a GCM id registered with the stub server. A GCM RECEIVE broadcast must end as
 * both a notification and a DISPLAY_MESSAGE broadcast. Each test waits with Host.idleUntil, which
 * keeps idling the main looper for up to 20 seconds, because this work happens in started services
 * and may finish only after several rounds.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gcm.GCMRegistrar;
import com.pelmevan.FeedMasterLibrary.Activities.SplashScreenActivity;
import com.pelmevan.FeedMasterLibrary.Common.CommonUtilities;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import two.funny.host.Host;
import two.funny.host.StubServer;

public class PushTest extends AppTestCase {

	/**
	 * Launches the splash, waits until it finishes, and then runs the services it asked to start.
	 * Robolectric leaves started services unrun, so without the last step nothing would register.
	 */
	private void start() throws Exception {
		SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
		Host.idleUntil(splash::isFinishing);
		Host.runStartedServices();
	}

	/** GCM hands out an id while the server is down. */
	private String anIdTheServerDidntTake() throws Exception {
		// Closing the stub first makes the POST to /register fail, so GCM ends up holding an id
		// for which isRegisteredOnServer is false.
		server.close();
		GCMRegistrar.register(app, CommonUtilities.SENDER_ID);
		// Waits in two stages: first at least one started service has to be run, then the requests
		// list has to show the attempt to reach /register.
		Host.idleUntil(() -> Host.runStartedServices() > 0);
		Host.idleUntil(() -> requests.contains(CommonUtilities.SERVER_URL + "/register"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		return GCMRegistrar.getRegistrationId(app);
	}

	@Test
	public void theFirstStartRegistersWithGcmAndTheServer() throws Exception {
		start();
		Host.idleUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(List.of(GCMRegistrar.getRegistrationId(app)), server.registeredIds);
	}

	@Test
	public void aStartRegistersAnUnknownIdAndUnregistersWhenTheServerRefuses() throws Exception {
		String unknown = anIdTheServerDidntTake();

		// With the server still closed, this start finds an id the server lacks; the test expects
		// that id to be cleared and waits for an empty one.
		start();
		Host.idleUntil(() -> GCMRegistrar.getRegistrationId(app).isEmpty());

		// A fresh stub on any free port (0) becomes the proxy again. The next start must then
		// register a new id, different from the cleared one, and register only that id.
		server = new StubServer(data, 0);
		start();
		Host.idleUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertNotEquals(unknown, GCMRegistrar.getRegistrationId(app));
		assertEquals(List.of(GCMRegistrar.getRegistrationId(app)), server.registeredIds);
	}

	@Test
	public void anIdOnlyGcmKnowsIsRegisteredOffTheMainThread() throws Exception {
		String known = anIdTheServerDidntTake();
		// Here the server is back before the next start, so the id GCM already holds must be sent
		// exactly once, and no request may be made from the main thread.
		server = new StubServer(data, 0);
		start();
		Host.idleUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(List.of(known), server.registeredIds);
		assertEquals(List.of(), mainThreadRequests);
	}

	@Test
	public void aPushedMessageIsNotifiedAndBroadcast() throws Exception {
		List<String> shown = new ArrayList<>();
		// Collects the message extra of each DISPLAY_MESSAGE broadcast the app sends.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}, new IntentFilter("two.funny.DISPLAY_MESSAGE"));
		// Imitates GCM delivering a message: the RECEIVE action with the app's package as its
		// category.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("two.funny")
				.putExtra(CommonUtilities.EXTRA_MESSAGE, "New jokes are in"));
		Host.idleUntil(() -> Host.runStartedServices() > 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both results are awaited together, because the arrival of one does not imply the other.
		Host.idleUntil(() -> !shown.isEmpty() && shadowOf(nm).getNotification(CommonUtilities.PUSH_MESSAGE_ID) != null);

		assertEquals(List.of("New jokes are in"), shown);
		Notification notice = shadowOf(nm).getNotification(CommonUtilities.PUSH_MESSAGE_ID);
		assertEquals("New jokes are in", shadowOf(notice).getContentText().toString());
		// Tapping the notification must reopen the app through its splash.
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
