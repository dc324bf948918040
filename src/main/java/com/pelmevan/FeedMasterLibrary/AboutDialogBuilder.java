/*
 * Builds an About dialog whose title names the app and whose body shows the installed version
 * name, the about text and, when enabled by a string resource, a credits text. Web, email, phone
 * and map text in the body becomes clickable links.
 */
package com.pelmevan.FeedMasterLibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutDialogBuilder {

	/**
	 * Throws NameNotFoundException if the package manager cannot find the context's own package.
	 */
	public static AlertDialog create(Context ctx) throws PackageManager.NameNotFoundException {

		PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
				ctx.getPackageName(), PackageManager.GET_META_DATA);
		String versionInfo = pInfo.versionName;

		String aboutTitle = String.format(ctx.getString(R.string.about_app_title), ctx.getString(R.string.app_name));
		String versionString = String.format(
				ctx.getString(R.string.version_number), versionInfo);

		final String aboutText = ctx.getString(R.string.about_text);

		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
		// resource value hides the credits.
		Boolean displayCredits = Boolean.parseBoolean(ctx.getString(
				R.string.display_credits));
		// The blank-line separator is added only when there is about text, so credits shown alone
		// start at the top.
		String creditsText = displayCredits ? ((aboutText.length() > 0 ? "\n\n" : "") + 
				ctx.getString(R.string.about_feed)) : "";

		// Now we create the spannable
		final TextView message = new TextView(ctx);
		final SpannableString messageText = new SpannableString(aboutText + 
				creditsText);
		message.setPadding(10, 10, 10, 10);

		// We set the Text to the SpannableString we have just created
		message.setText(versionString + "\n\n" + messageText);
		// Runs after setText because Linkify scans the text already set on the view.
		Linkify.addLinks(message, Linkify.ALL);

		// And we create the alert

		return new AlertDialog.Builder(ctx).setTitle(aboutTitle)
		.setCancelable(true)
		.setPositiveButton(ctx.getString(android.R.string.ok), null)
		.setView(message).create();

	}

}
