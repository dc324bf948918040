/*
 * Empty subclass placing the library DailyService in this app's package.
 */
package two.funny;

public class DailyService extends com.pelmevan.FeedMasterLibrary.DailyService {
}
