/*
 * Carries seven app descriptors (name, id, version, channel, province, package name and an integer
 * SDK type) through an Android Parcel. writeToParcel and the Parcel constructor, reached through
 * CREATOR, must touch the fields in the same order and with the same types, or unparcelled values
 * shift into the wrong fields. The public string constants are key names; nothing in this class
 * uses them.
 */
package com.valriza;

import android.os.Parcel;
import android.os.Parcelable;

public class IAppInfo implements Parcelable {

    public static final String APP_NAME = "app_name";

    public static final String APP_ID = "app_id";

    public static final String APP_VERSION = "app_version";

    public static final String APP_CHANNEL = "app_channel";

    public static final String PROVINCE = "province";

    public static final String PACKAGE = "package";

    /**
     * Lets Android rebuild instances from a Parcel; newArray only allocates an array of the
     * requested size whose slots are all null.
     */
    public static final Parcelable.Creator<IAppInfo> CREATOR = new Parcelable.Creator<IAppInfo>() {

        @Override
        public IAppInfo createFromParcel(Parcel source) {
            return new IAppInfo(source);
        }

        @Override
        public IAppInfo[] newArray(int size) {
            return new IAppInfo[size];
        }

    };

    private String appName;

    private String appId;

    private String appVersion;

    private String appChannel;

    private String province;

    private String packageName;

    /**
     * Travels as the last int of the parcel and stays 0 when never set.
     */
    private int sdkType;

    public IAppInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then one int. A null string
     * written with writeString comes back as null.
     */
    public IAppInfo(Parcel source) {
        appName = source.readString();
        appId = source.readString();
        appVersion = source.readString();
        appChannel = source.readString();
        province = source.readString();
        packageName = source.readString();
        sdkType = source.readInt();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getPackage() {
        return packageName;
    }

    public void setSdkType(int type) {
        sdkType = type;
    }

    public int getSdkType() {
        return sdkType;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor, or every
     * later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(appChannel);
        dest.writeString(province);
        dest.writeString(packageName);
        dest.writeInt(sdkType);
    }

    @Override
    public String toString() {
        // A fresh instance prints as [Name: null, AppId: null, Version: null, Channel: null,
        // Province: null, Package: null, SdkType: 0]; null fields show as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("Name: " + appName);
        sb.append(", AppId: " + appId);
        sb.append(", Version: " + appVersion);
        sb.append(", Channel: " + appChannel);
        sb.append(", Province: " + province);
        sb.append(", Package: " + packageName);
        sb.append(", SdkType: " + sdkType);
        sb.append("]");
        return sb.toString();
    }
}
