/*
 * Keeps the ad switch and page link that the settings reply sets, and requestAd acts on whichever
 * values were set last: it shows the WebView and loads adLink, or hides it with GONE so it takes
 * no layout space.
 */
package in.baha2.quran;

import android.view.View;
import android.webkit.WebView;

// Shows the app's ad page in a WebView. The ad network itself is not rebuilt: the page is
// whatever the settings server's adLink names.
public class AdManger {
	private final WebView view;
	private boolean haveAd;
	private String adLink;

	public AdManger(WebView view) {
		this.view = view;
	}

	public void setAd(boolean haveAd) {
		this.haveAd = haveAd;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	public void requestAd() {
		if (haveAd) {
			view.setVisibility(View.VISIBLE);
			view.loadUrl(adLink);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
