/*
 * Holds vendor name constants and checks a given name against the vendor name in the application's
 * string resources.
 */
package com.belrozo.videobox.config;

import com.belrozo.videobox.VideoBoxApplication;

import us.zoom.videomeetings.R;

public class VendorConfig {

    public static final String  VENDOR_ZOOM = "zoom";

    public static final String  VENDOR_CHINA = "china";

    public static final String  VENDOR_INTUNE = "intune";

    public static final String  VENDOR_MDM = "mdm";


    /**
     * Whether the given name matches the configured vendor name, ignoring case.
     */
    public static boolean isVendor(String vendorName) {
        // The resource is read on every call. A null vendorName throws NullPointerException
        // because the comparison is called on it.
        return vendorName.equalsIgnoreCase(VideoBoxApplication.getNonNullInstance().getString(R.string.zm_config_vendor_name));
    }




}
