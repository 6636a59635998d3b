/* Stand-in (see ZoomSDK): the SDK key and secret initialize() takes. */
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String appKey;
    public String appSecret;
}
