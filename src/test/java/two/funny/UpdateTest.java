/*
 * Tests the self-update path. UpdateActivity downloads the latest APK from the stub server into
 * the download folder. If its signature matches the installed app's, the test expects an install
 * notification; otherwise it expects "Update error!" and the file deleted. The release and
 * installed helpers hand both signatures to Robolectric's package manager.
 */
package two.funny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pelmevan.FeedMasterLibrary.Activities.UpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import two.funny.host.Host;

public class UpdateTest extends AppTestCase {

	/**
	 * Path under the stub's data root, made of the URL's host and path with index for the trailing
	 * slash, the same way StubServer maps a GET.
	 */
	static final String LATEST = "api.newsservice.example/api/android/two.funny/getlatest/index";

	private File download() {
		return new File(Environment.getExternalStorageDirectory(), "download/two.funny.apk");
	}

	private void update() throws Exception {
		// A postpone value is set first, so the test can check that starting an update removes it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefkey_postphone", 1).commit();
		UpdateActivity screen = launch(UpdateActivity.class, new Intent(app, UpdateActivity.class)
				.putExtra("url", "http://api.newsservice.example/api/android/two.funny/getlatest/"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("prefkey_postphone"));
		Host.idleUntil(screen::isFinishing);
	}

	private Notification installNotice() {
		// Looks up the install notice by its fixed id, 547; returns null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(547);
	}

	/**
	 * Robolectric's package manager can't read an APK's signature (it has no native zip): the
	 * test tells it what the device would read from the downloaded file.
	 */
	private PackageInfo release(String signature) {
		PackageInfo release = new PackageInfo();
		release.packageName = "two.funny";
		release.signatures = new Signature[] {new Signature(signature)};
		return release;
	}

	private void installed(String signature) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("two.funny").signatures =
				new Signature[] {new Signature(signature)};
	}

	@Test
	public void aFileNotSignedLikeTheAppIsDeleted() throws Exception {
		// First case: the body is not an archive at all, so no signature can be read from it.
		serve(LATEST, "not an apk");
		update();
		assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
		assertFalse(download().exists());

		// Second case: a readable archive whose signature differs from the installed one.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(download().getPath(), release("0a0b"));
		installed("0102");
		// Reset so that the toast checked next comes from this update and not from the first one.
		ShadowToast.reset();
		update();
		assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
		assertFalse(download().exists());
		assertNull(installNotice());
	}

	@Test
	public void aFileSignedLikeTheAppIsOfferedForInstall() throws Exception {
		// Serves the build's resources.ap_ archive as the APK body, so the download contains real
		// archive bytes.
		Files.createDirectories(data.toPath().resolve(LATEST).getParent());
		Files.copy(new File("target/resources.ap_").toPath(), data.toPath().resolve(LATEST));
		// The same signature on both sides, so the file is accepted.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(download().getPath(), release("0102"));
		installed("0102");
		update();
		assertTrue(download().exists());
		Notification notice = installNotice();
		assertNotNull(notice);
		Intent install = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The notice's intent must view the downloaded file as a package archive, which is what
		// offers it for install.
		assertEquals(download().getPath(), install.getData().getPath());
	}
}
