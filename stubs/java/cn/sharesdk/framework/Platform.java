// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (share client, not served): share sends nothing and reports completion.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	/** The action code passed to the listener for a share. */
	private static final int ACTION_SHARE = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is sent; the listener hears at once that the share to this platform completed.
	 */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		private String title;
		private String text;
		private String titleUrl;
		private String url;
		private String imageUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
