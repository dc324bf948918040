/*
 * Runs the splash once and checks what a first start leaves behind: the first-run flag turned off,
 * the ad unit code stored in the "feed.nu" preferences, the sync armed at 60 minutes, and the
 * start screen opened next.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelmevan.FeedMasterLibrary.Activities.SplashScreenActivity;
import com.pelmevan.FeedMasterLibrary.Activities.StartScreen;

import org.junit.Test;

import two.funny.host.Host;

public class StartTest extends AppTestCase {

	@Test
	public void theSplashSetsUpTheAppAndOpensTheStartScreen() throws Exception {
		SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
		Host.idleUntil(splash::isFinishing);

		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefkey_IsFirstRun", true));
		assertEquals("ca-app-pub-0000000000000000/1111111111",
				app.getSharedPreferences("feed.nu", 0).getString("clientAdmobCode", null));
		assertSyncArmed(60);
		assertEquals(StartScreen.class.getName(), nextActivity().getComponent().getClassName());
	}
}
