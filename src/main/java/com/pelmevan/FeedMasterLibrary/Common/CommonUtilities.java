package com.pelmevan.FeedMasterLibrary.Common;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the constants shared by the GCM and server registration code.
 */
public final class CommonUtilities {

    // id of notification
	public static final int PUSH_MESSAGE_ID = 1547;
	
    // server registration url
    public static final String SERVER_URL = "http://updates.example";
    
    // Constants for Google Cloud Messaging. Used when registering devices
    /**
     * Google API project id registered to use GCM
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Intent extra key holding the message to display.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // The action carries the package name so the broadcast only reaches receivers listening
        // for this app's own action.
        Intent intent = new Intent(context.getPackageName() + ".DISPLAY_MESSAGE");
        intent.putExtra(EXTRA_MESSAGE, message);
        // The broadcast is not ordered; every matching receiver gets the message.
        context.sendBroadcast(intent);
    }

}
