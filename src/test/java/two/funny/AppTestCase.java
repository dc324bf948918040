package two.funny;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;

import com.pelmevan.FeedMasterLibrary.Activities.ShowDescription;
import com.pelmevan.FeedMasterLibrary.Data.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import two.funny.host.StubServer;

/**
 * Each test gets a new app, a new database and a stub server serving its own copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Application app;
	protected StubServer server;
	protected File data;
	/** Each URL that the app opened, as the JVM picks its proxy, and those opened on the main thread. */
	protected final List<String> requests = new CopyOnWriteArrayList<>();
	protected final List<String> mainThreadRequests = new CopyOnWriteArrayList<>();
	private final ProxySelector plainProxies = ProxySelector.getDefault();

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		data = tmp.newFolder("data");
		Path from = Paths.get("stubs/data");
		try (Stream<Path> files = Files.walk(from)) {
			// Copies each file under the same relative path, so serve() can overwrite this test's
			// copy without touching stubs/data.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(to);
				} else {
					Files.copy(file, to);
				}
			}
		}
		server = new StubServer(data, 0);
		// Captured here because the selector runs on whichever thread opens the connection.
		Thread main = Thread.currentThread();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getScheme().startsWith("http")) {
					requests.add(uri.toString());
					if (Thread.currentThread() == main) {
						mainThreadRequests.add(uri.toString());
					}
				}
				// Delegates to the earlier selector, so connections go out as they would without
				// the recording.
				return plainProxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				plainProxies.connectFailed(uri, address, e);
			}
		});
		// DataHelper keeps one helper for the process; each test's app has a new database.
		java.lang.reflect.Field helper = DataHelper.class.getDeclaredField("dataHelper");
		helper.setAccessible(true);
		// A null field makes the next getDataHelper build a helper on this test's app.
		helper.set(null, null);
	}

	@After
	public void stopServer() throws InterruptedException {
		// A sync that FeedSyncReceiver started ends before the app it writes to goes away.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Waits at most 20 seconds for each such thread. A thread still running after that is
			// left running.
			if (thread.getName().equals("MagentoBackground")) {
				thread.join(20000);
			}
		}
		server.close();
		// Restores the selector saved when the test object was built, so no later test records
		// into these lists.
		ProxySelector.setDefault(plainProxies);
	}

	protected DataHelper db() {
		return DataHelper.getDataHelper(app);
	}

	/** Writes what the stub server answers for http://host/path. */
	protected void serve(String hostAndPath, String content) throws IOException {
		// Example: "feeds.example/funny/rss" writes data/feeds.example/funny/rss.
		Path file = data.toPath().resolve(hostAndPath);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	protected String shipped(String hostAndPath) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/data", hostAndPath)), StandardCharsets.UTF_8);
	}

	protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The feed list's next open shows what is stored, without a first sync. */
	protected void noRefreshPending() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefkey_shouldrefresh", false).commit();
	}

	/** The article screen opened on a post, as the feed list opens it. */
	protected ShowDescription openArticle(int id) {
		Bundle b = new Bundle();
		b.putInt("id", id);
		// The id is sent inside a Bundle under EXTRA_INTENT, not as a plain extra.
		return launch(ShowDescription.class, new Intent(app, ShowDescription.class).putExtra(Intent.EXTRA_INTENT, b));
	}

	/** The activity's options menu, as the window builds it. */
	protected Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Create, then prepare, as the window does, so changes made in the prepare step show in
		// the returned menu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	protected void click(Activity activity, Menu menu, int itemId) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}

	/** The sync alarm is armed with this period and the sync service started. */
	protected void assertSyncArmed(long minutes) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).type);
		// Example: 60 minutes is 3,600,000 ms. With a long argument the product cannot overflow
		// for any realistic period.
		assertEquals(minutes * 60 * 1000, alarms.get(0).interval);
		assertEquals(DailyService.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
		assertEquals(DailyService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	protected Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}
}
