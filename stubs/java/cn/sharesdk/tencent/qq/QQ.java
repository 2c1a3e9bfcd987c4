// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (share client, not served): only its name.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = QQ.class.getSimpleName();
}
