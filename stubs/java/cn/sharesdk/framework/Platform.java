// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (share client, not served): share sends nothing and reports completion.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	/** The action code passed to the listener for a share. */
	private static final int ACTION_SHARE = 1;

	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is sent; the listener hears at once that the share to this platform completed.
	 */
	public void share(ShareParams params) {
		// Calls onComplete at once, on this thread, with an empty map; ShareSDK first sends the
		// share.
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** What would be shared; nothing is sent, so nothing is kept. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setUrl(String url) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setShareType(int shareType) {
		}
	}
}
