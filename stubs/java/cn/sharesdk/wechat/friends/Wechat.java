// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (share client, not served): only its name.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = Wechat.class.getSimpleName();
}
