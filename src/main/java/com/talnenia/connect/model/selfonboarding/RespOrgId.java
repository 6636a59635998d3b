/*
 * Parses one organisation record into groups: identity and branding strings, child organisation
 * ids, config, extras, store, parent flags, social links and misc. Gson fills the private fields
 * by reflection, so the accessors matter only to app code. No class here implements Serializable,
 * so Java serialization cannot write this object. Boxed Boolean and Double fields are null when
 * their keys are missing, and unboxing such a null throws NullPointerException, so check for null
 * before using one as a primitive.
 */
package com.talnenia.connect.model.selfonboarding;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The organisation that owns this app's package, with its branding and settings (the splash caches them). */
public class RespOrgId {
    @SerializedName("_id")
    private String _id;
    @SerializedName("name")
    private String name;
    @SerializedName("appName")
    private String appName;
    @SerializedName("appLogo")
    private String appLogo;
    @SerializedName("paymentLink")
    private String paymentLink;
    @SerializedName("csmId")
    private String csmId;
    /**
     * Child organisation ids as strings; the list is null, not empty, when the key is absent.
     */
    @SerializedName("childOrganisation")
    private List<String> childOrganisation;
    @SerializedName("config")
    private Config config;
    @SerializedName("extras")
    private Extras extras;
    @SerializedName("store")
    private Store store;
    @SerializedName("parent")
    private Parent parent;
    @SerializedName("socialMedia")
    private SocialMedia socialMedia;
    /**
     * Initialised here so that getMisc() returns an empty Misc, whose upSelling is null, instead
     * of null when the misc key is absent. Gson builds the object through the implicit no-argument
     * constructor, so this initializer runs first, and a misc object in the JSON replaces it.
     */
    @SerializedName("misc")
    private Misc misc = new Misc();

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public String getCsmId() {
        return csmId;
    }

    public void setCsmId(String csmId) {
        this.csmId = csmId;
    }

    public List<String> getChildOrganisation() {
        return childOrganisation;
    }

    public void setChildOrganisation(List<String> childOrganisation) {
        this.childOrganisation = childOrganisation;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Parent getParent() {
        return parent;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public SocialMedia getSocialMedia() {
        return socialMedia;
    }

    public void setSocialMedia(SocialMedia socialMedia) {
        this.socialMedia = socialMedia;
    }

    public Misc getMisc() {
        return misc;
    }

    /**
     * Stores whatever it is given, including null, so the non-null default above holds only until
     * a caller replaces it.
     */
    public void setMisc(Misc misc) {
        this.misc = misc;
    }

    /**
     * Pricing settings. productPrice is a boxed Double, so a missing price is null, not 0.0;
     * isInternational may likewise be null.
     */
    public static class Config {
        @SerializedName("productPrice")
        private Double productPrice;
        @SerializedName("isInternational")
        private Boolean isInternational;

        public Double getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(Double productPrice) {
            this.productPrice = productPrice;
        }

        public Boolean getIsInternational() {
            return isInternational;
        }

        public void setIsInternational(Boolean isInternational) {
            this.isInternational = isInternational;
        }
    }

    /**
     * Organisation extras, a different type from the profile Extras class of the same simple name;
     * only pixel_id is mapped.
     */
    public static class Extras {
        @SerializedName("pixel_id")
        private String pixel_id;

        public String getPixel_id() {
            return pixel_id;
        }

        public void setPixel_id(String pixel_id) {
            this.pixel_id = pixel_id;
        }
    }

    /**
     * Store settings: isPublic is a boxed Boolean, null when missing, and theme is a plain string.
     */
    public static class Store {
        @SerializedName("isPublic")
        private Boolean isPublic;
        @SerializedName("theme")
        private String theme;

        public Boolean getIsPublic() {
            return isPublic;
        }

        public void setIsPublic(Boolean isPublic) {
            this.isPublic = isPublic;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }
    }

    /**
     * Three boxed flags, each null when its key is absent. Boolean.TRUE.equals(flag) reads absence
     * as false without unboxing.
     */
    public static class Parent {
        @SerializedName("parentModule")
        private Boolean parentModule;
        @SerializedName("introLaunchStatus")
        private Boolean introLaunchStatus;
        @SerializedName("onboardingStatus")
        private Boolean onboardingStatus;

        public Boolean getParentModule() {
            return parentModule;
        }

        public void setParentModule(Boolean parentModule) {
            this.parentModule = parentModule;
        }

        public Boolean getIntroLaunchStatus() {
            return introLaunchStatus;
        }

        public void setIntroLaunchStatus(Boolean introLaunchStatus) {
            this.introLaunchStatus = introLaunchStatus;
        }

        public Boolean getOnboardingStatus() {
            return onboardingStatus;
        }

        public void setOnboardingStatus(Boolean onboardingStatus) {
            this.onboardingStatus = onboardingStatus;
        }
    }

    /**
     * Social media links as plain strings, each null when not provided.
     */
    public static class SocialMedia {
        @SerializedName("facebook")
        private String facebook;
        @SerializedName("twitter")
        private String twitter;
        @SerializedName("youtube")
        private String youtube;

        public String getFacebook() {
            return facebook;
        }

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public String getTwitter() {
            return twitter;
        }

        public void setTwitter(String twitter) {
            this.twitter = twitter;
        }

        public String getYoutube() {
            return youtube;
        }

        public void setYoutube(String youtube) {
            this.youtube = youtube;
        }
    }

    /**
     * Holds the upSelling flag. In the instance created as the misc default, it is null.
     */
    public static class Misc {
        @SerializedName("upSelling")
        private Boolean upSelling;

        public Boolean getUpSelling() {
            return upSelling;
        }

        public void setUpSelling(Boolean upSelling) {
            this.upSelling = upSelling;
        }
    }
}
