// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (share client, not served): only its name.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = QZone.class.getSimpleName();
}
