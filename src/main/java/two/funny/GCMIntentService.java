/*
 * Empty subclass placing the library GCMIntentService in this app's package.
 */
package two.funny;

public class GCMIntentService extends com.pelmevan.FeedMasterLibrary.GCMIntentService {
}
