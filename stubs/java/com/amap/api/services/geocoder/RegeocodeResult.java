// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult (SDK not served at this API): only named in listener signatures; no search here answers with one.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
