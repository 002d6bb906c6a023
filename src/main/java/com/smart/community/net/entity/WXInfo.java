/*
 * Holds a token response with access and refresh tokens, an expiry, openid, scope, unionid and
 * code. Gson maps the snake_case keys access_token, expires_in and refresh_token onto the
 * camel-case fields. The object can be passed as a Parcelable or by Java serialization.
 */
package com.smart.community.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WXInfo implements Parcelable, Serializable {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("expires_in")
    public int expiresIn;
    @SerializedName("refresh_token")
    public String refreshToken;
    public String openid;
    public String scope;
    public String unionid;
    public String code;


    /**
     * Entries follow one another with no separator. For example, a value with only expiresIn set
     * to 7200 starts as {accessToken:nullexpiresIn:7200refreshToken:null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("accessToken:");
        sb.append(this.accessToken);
        sb.append("expiresIn:");
        sb.append(this.expiresIn);
        sb.append("refreshToken:");
        sb.append(this.refreshToken);
        sb.append("openid:");
        sb.append(this.openid);
        sb.append("scope:");
        sb.append(this.scope);
        sb.append("unionid:");
        sb.append(this.unionid);
        sb.append("code:");
        sb.append(this.code);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Reads values in the same order and with the same types that writeToParcel writes them,
     * including the int for expiresIn between two strings. Any mismatch shifts every later field.
     */
    protected WXInfo(Parcel in) {
        accessToken = in.readString();
        expiresIn = in.readInt();
        refreshToken = in.readString();
        openid = in.readString();
        scope = in.readString();
        unionid = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeInt(expiresIn);
        dest.writeString(refreshToken);
        dest.writeString(openid);
        dest.writeString(scope);
        dest.writeString(unionid);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android finds this public static CREATOR field to rebuild WXInfo from a Parcel and to size
     * arrays of it.
     */
    public static final Creator<WXInfo> CREATOR = new Creator<WXInfo>() {
        @Override
        public WXInfo createFromParcel(Parcel in) {
            return new WXInfo(in);
        }

        @Override
        public WXInfo[] newArray(int size) {
            return new WXInfo[size];
        }
    };
}
