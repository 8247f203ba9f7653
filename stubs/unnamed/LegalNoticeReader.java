package unnamed;

import android.content.Context;

/**
 * Stand-in for the Google Play services legal notice: the maps library's attribution text.
 */
public class LegalNoticeReader {
	public static String getLegalNotice(Context context) {
		return "Map display: a stand-in for the Google Maps library, which is not included in this build; "
				+ "it shows no map tiles and has no third-party notices.";
	}
}
