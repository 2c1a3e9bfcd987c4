// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (library not served): what FinalHttp calls back on the main thread.
package net.tsz.afinal.http;

/**
 * Has no onLoading progress callback, unlike afinal's.
 */
public abstract class AjaxCallBack<T> {

	/** Called on the calling thread before the request is sent. */
	public void onStart() {
	}

	/** Called on the main thread with the response body. */
	public void onSuccess(T t) {
	}

	/** Called on the main thread; errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
