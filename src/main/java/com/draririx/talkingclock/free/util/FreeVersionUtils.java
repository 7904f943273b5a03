/*
 * Hashes the device's Android ID plus a fixed suffix with MD5 into a hex key and caches it for the
 * process. That key is used to store and read the ad-free purchase flag through PrefsUtils, so a
 * flag saved under another device's key does not match. One package name is always reported as not
 * bought.
 */
package com.draririx.talkingclock.free.util;

import android.content.Context;
import android.provider.Settings;

import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FreeVersionUtils {

    private static String androidId;

    public static String getAndroidIDHash(Context context){
        // Cached in a static field, so the hash is computed once per process and the context of
        // later calls is ignored.
        if(androidId == null){
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId += "hohoho8872";
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(androidId.getBytes());
                byte[] data = m.digest();
                StringBuffer sb = new StringBuffer();
                for( int i=0 ; i<data.length ; i++ ) {
                    // Masking gives 0..255 and padding keeps two digits per byte, e.g. -10 becomes
                    // f6 and 5 becomes 05, so the 16-byte digest gives 32 characters.
                    String s = Integer.toHexString(data[i] & 0xff);
                    while( s.length()<2 )  s = "0" + s;
                    sb.append(s);
                }
                androidId = sb.toString();
            } catch (NoSuchAlgorithmException e) {
            }
        }

        return androidId;
    }

    public static void approveBoughtFullVersion(Context mContext){
        PrefsUtils.setIsAddFreeBought(mContext, true, getAndroidIDHash(mContext));
        GoogleAnalyticsUtils.logEvent(mContext, "FULL_VERSION_BOUGHT");
    }

    public static boolean isFullVersionBought(Context context) {
        if(context.getApplicationContext().getPackageName().equals("com.draririx.talkingclock.free.cn")) { //FreeCN mustn't be counted as Full Version
            return false;
        }

        String guid = getAndroidIDHash(context);
        return PrefsUtils.getIsAddFreeBought(context, guid);
    }
}
