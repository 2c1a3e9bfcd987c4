// Stand-in for ShareSDK's cn.sharesdk.renren.Renren platform (share client, not served): only its name.
package cn.sharesdk.renren;

public class Renren {

	public static final String NAME = Renren.class.getSimpleName();
}
