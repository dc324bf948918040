/*
 * Downloads an APK in the background, checks that its package name and signatures match the
 * installed app, and then posts a notification whose tap opens the file with the package
 * installer. The URL comes from the "url" intent extra, or from a built-in address when the extra
 * is missing or empty. The file always goes to download/<package>.apk on external storage, and any
 * earlier copy is deleted first. The activity clears the postpone preference on creation and
 * finishes once the task completes, whether it succeeded or failed.
 */
package com.pelmevan.FeedMasterLibrary.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pelmevan.FeedMasterLibrary.MyActivity;
import com.pelmevan.FeedMasterLibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_update);
		
		String url = getIntent().getStringExtra("url");
		
		if(url != null && url.length() > 0)//run update
		{
			new UpdateApkAsyncTask().execute(url);
		}
		else
		{
			// An empty or missing "url" extra falls back to this fixed endpoint.
			new UpdateApkAsyncTask().execute("http://updates.example/api/android/com.pelmevan.blogg.wis_polisen_feed_nu/getlatest/");
		}
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		//always remove the postpone button
		sharedPreferences.edit().remove(getString(R.string.prefkey_postphone)).commit();
	}
	
	class UpdateApkAsyncTask extends AsyncTask<String, Void, String> {

		  private static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";

		@Override
		protected String doInBackground(String... apkurls) 
		{
		   // Only one URL is ever passed in, and the loop ends at the first result: it returns on
		   // success or signature mismatch and breaks on the first IOException.
		   for (String apkurl : apkurls) 
		   {
		      try { 
		         String PATH = Environment.getExternalStorageDirectory() + "/download/";

		         File file = new File(PATH);
		         File oldfile = new File(file, getPackageName() + ".apk");

		         // The old copy is deleted before the download, so a failed download never leaves
		         // an outdated APK behind to be installed.
		         if(oldfile.exists())
		         {
		            oldfile.delete();
		         }
		         

		          URL url = new URL(apkurl);
		          HttpURLConnection c = (HttpURLConnection) url.openConnection();
		          
		          // Creates the download directory if it is missing, since the FileOutputStream on
		          // the next lines cannot create parent directories.
		          file.mkdirs();
		          File outputFile = new File(file, getPackageName() + ".apk");
		          FileOutputStream fos = new FileOutputStream(outputFile);
		          InputStream is = null;
		          try {
		           is = c.getInputStream();

		           // The body is copied in 1024-byte chunks until read returns -1 at end of
		           // stream; for example, a 2,500-byte file takes three reads (1024, 1024, 452).
		           byte[] buffer = new byte[1024];
		           int len1 = 0;
		           while ((len1 = is.read(buffer)) != -1) {
		             fos.write(buffer, 0, len1);

		          }
		          } finally {
		          fos.close();
		          if (is != null) is.close();
		          c.disconnect();
		          }
		          // A file that fails the signature check is deleted and the task reports failure
		          // with null.
		          if (!isSignedLikeInstalledApp(outputFile))
		          {
		             outputFile.delete();
		             return null;
		          }
		          return Environment.getExternalStorageDirectory() + "/download/" + getPackageName() + ".apk";

		      } catch (IOException e) 
		      {
		         // only the first url is tried
		         break;
		      }
		   }

		   return null;      
		}

		private boolean isSignedLikeInstalledApp(File apk) {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// The archive is rejected when it cannot be parsed, carries no signatures, or declares
			// a package name different from the running app.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				if (installed.signatures == null) {
					return false;
				}
				// The signatures are compared as sets, so their order does not matter and
				// duplicates count once; both apps must have exactly the same distinct signatures.
				return new HashSet<Signature>(Arrays.asList(installed.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(String fileUrl) {
		   if (fileUrl != null)
		   {

		      Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		        // Points the view intent at the downloaded file with the APK MIME type, so tapping
		        // the notification hands the file to the package installer.
		        notificationIntent.setDataAndType(Uri.fromFile(new File(fileUrl)), ANDROID_PACKAGE);
		        PendingIntent contentIntent = PendingIntent.getActivity(UpdateActivity.this, 0, notificationIntent, 0);
		        
		        //Build notification
		        Notification notification = new NotificationCompat.Builder(UpdateActivity.this)
			        .setContentIntent(contentIntent)
				 	.setTicker(getString(R.string.update_ticker))
			        .setSmallIcon(R.drawable.ic_notification)
	 			    .setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.update_context_text))
			        .build();

	             NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	             // Uses a fixed id, so a newer update notification replaces an earlier one instead
	             // of stacking.
	             notificationManager.notify(547, notification);
		   }
		   else
		   {
			   //Display error here
			   Toast.makeText(getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
		   }
		   
		   // The activity closes in both the success and the error branch.
		   finish();
		   super.onPostExecute(fileUrl);
		}
		   
	}

}
