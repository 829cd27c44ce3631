/*
 * Gathers device, build, locale and installed-package facts for an Android app hosted by the Unity
 * player, through static methods that keep no state between calls. The package and telephony
 * lookups go through UnityPlayer.currentActivity and return a fixed default ("unknown", "0.0.0",
 * "1", 1 or an empty string) when there is no activity or the lookup fails. The Build and Locale
 * getters read system values directly. Device identity flows from getAndroidId into
 * getDeviceOdin1, which either hashes it with SHA1 and convertToHex or falls back to the build
 * fingerprint. Two private helpers classify the hardware as low-memory from /proc/meminfo and as a
 * tablet from screen size and density.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Locale;

public class Parameters 
{
    /**
     * Encoding used to turn the text into bytes before hashing; it maps each char to exactly one
     * byte, so the text length is also the byte count.
     */
    private static final String CHAR_SET = "iso-8859-1";
    private static final String SHA1_ALGORITHM = "SHA-1";

    /**
     * Reads only the first line of /proc/meminfo, expected to be the MemTotal entry in kB, and
     * strips the label and unit to leave the number.
     */
    private static boolean IsLowMemory() 
    {
        RandomAccessFile reader = null;
        String load = null;
        // Staying at 0 when the file cannot be read or parsed makes the result fall to low memory.
        int memory = 0; // 1.7GB would report 1700000 as value

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            Log.d("ApplicationParams", "IsLowMemory() - " + load);
            load = load.replace("MemTotal:", "").replace("kB", "").trim();

            try {
                memory = Integer.parseInt(load);
            } catch (NumberFormatException nfe) {
                Log.d("ApplicationParams", "IsLowMemory() - error parsing: " + load + " switching to low_memory");
                memory = 0;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        
        // The threshold is 800000 kB, so a 1700000 kB device is not low memory, while a read or
        // parse failure (memory still 0) reports true.
        boolean is_low_memory = memory < 800000;
        Log.d("ApplicationParams", "IsLowMemory() - is_low_memory: " + is_low_memory);
        
        return is_low_memory;
    }
    
    /**
     * Reports a tablet only when there is a current activity, the screen size bucket is LARGE or
     * bigger, and the density is above DENSITY_LOW. With no activity it returns false.
     */
    private static boolean IsTablet()
    {
        boolean isTablet = false;
        Activity activity = UnityPlayer.currentActivity;
        if ( activity != null )
        {
            // Masking screenLayout leaves just the size bucket (small, normal, large, xlarge), so
            // the >= test accepts both large and xlarge.
            int deviceSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            Log.d("ApplicationParams", "IsTablet() - deviceSize: " + deviceSize + " Configuration.SCREENLAYOUT_SIZE_LARGE: " + Configuration.SCREENLAYOUT_SIZE_LARGE);
            isTablet = (deviceSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        
            if (isTablet) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                Log.d("ApplicationParams", "IsTablet() - DisplayMetrics.densityDpi: " + metrics.densityDpi);
                // A large screen at low density is downgraded back to not a tablet.
                isTablet = (metrics.densityDpi > DisplayMetrics.DENSITY_LOW);
            }
            
            Log.d("ApplicationParams", "IsTablet() - isTablet: " + isTablet);
        }
        else
        {
            Log.d("ApplicationParams", "IsTablet() - called before activity instanciated");
        }

        return isTablet;
    }
    
    /**
     * Returns the lowercase hex SHA-1 of the text (40 characters for the 20-byte digest). If the
     * digest cannot be built, it logs and returns the input text unchanged.
     */
    private static String SHA1(String text)
    { 
        String result = text;
        MessageDigest md;
        
        try 
        {

            md = MessageDigest.getInstance(SHA1_ALGORITHM);
            byte[] sha1hash;
            // Passing text.length() as the count is correct only because the encoding yields one
            // byte per char.
            md.update(text.getBytes(CHAR_SET), 0, text.length());
            sha1hash = md.digest();
            result = convertToHex(sha1hash);
        }
        catch(Exception e)
        {
            Log.d("ApplicationParams", "Error generating generating SHA-1" + e.toString());
        }
        return result;
    }
    
    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For the byte 0xA3 the first
     * pass yields 10, giving 'a', and the second yields 3, giving "a3".
     */
    private static String convertToHex(byte[] data) 
    { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) 
        { 
            // The mask is needed because the byte is sign-extended to an int before the shift;
            // without it a negative byte would give a value above 15.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do 
            { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte));
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                // Sets up the low nibble for the second pass; the post-increment test lets the
                // loop body run exactly twice per byte.
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    }  
    
    /**
     * Returns an empty string when there is no activity. If a lookup throws, it returns whatever
     * was already assigned.
     */
    public static String getAndroidId()
    {
        String androidID = "";
        Activity activity = UnityPlayer.currentActivity;
        if ( activity != null )
        {
            try
            {
                androidID = Secure.getString(activity.getBaseContext().getContentResolver(), Secure.ANDROID_ID);
                // The constant is compared first so a null ID does not throw here; the telephony
                // fallback may itself return null.
                if ( "9774d56d682e549c".equals(androidID) || androidID == null) {
                    // Fall back to the telephony device id for a missing or known bad Android ID
                    TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    androidID = tm.getDeviceId();
                }
            }
            catch(Exception e)
            {   
                Log.d("ApplicationParams", "Error getting androidId: " + e.toString());
            }
        }
        return androidID;
    }
    
    /**
     * Takes the label of the current activity's manifest entry, not the application label. It
     * stays "unknown" without an activity or package manager, or when the component cannot be
     * found.
     */
    public static String getAppName()
    {
        String appName = "unknown";
        Activity activity = UnityPlayer.currentActivity;
        if ( activity != null )
        {
            PackageManager packageManager = activity.getBaseContext().getPackageManager();
            if ( packageManager != null )
            {
                try
                {
                    appName = packageManager.getActivityInfo(activity.getComponentName(), 0).loadLabel(packageManager).toString();
                }
                catch(NameNotFoundException e)
                {
                    Log.d("ApplicationParams", "Error getting app name: " + e.toString());
                }
            }
        }
        
        return appName;
    }
    
    /**
     * Returns the package name, or "unknown" when no activity exists yet.
     */
    public static String getAppShortName()
    {
        String appShortName = "unknown";
        Activity activity = UnityPlayer.currentActivity;
        if(activity != null)
        {
            appShortName = activity.getBaseContext().getPackageName();
        }
        return appShortName;
    }
    
    public static String getBrand() 
    {
        return Build.BRAND;
    }
    
    /**
     * Gives the user-visible versionName, defaulting to "0.0.0" when there is no activity or the
     * package lookup fails.
     */
    public static String getBundleVersion()
    {
        String bundleVersion = "0.0.0";
        Activity activity = UnityPlayer.currentActivity;
        if ( activity != null )
        {
            try
            {
                PackageInfo packageInfo = activity.getBaseContext().getPackageManager().getPackageInfo(activity.getBaseContext().getPackageName(), 0);
                if ( packageInfo != null )
                {
                    bundleVersion = packageInfo.versionName;
                }
            }
            catch(NameNotFoundException e)
            {
                Log.d("ApplicationParams", "Error getting bundle version: " + e.toString());
            }
        }

        return bundleVersion;
    }

    /**
     * Gives the numeric versionCode as a string, defaulting to "1".
     */
    public static String getBundleVersionInternal()
    {
        String bundleVersion = "1";
        Activity activity = UnityPlayer.currentActivity;
        if ( activity != null )
        {
            try
            {
                PackageInfo packageInfo = activity.getBaseContext().getPackageManager().getPackageInfo(activity.getBaseContext().getPackageName(), 0);
                if ( packageInfo != null )
                {
                    bundleVersion = String.valueOf(packageInfo.versionCode);
                }
            }
            catch(NameNotFoundException e)
            {
                Log.d("ApplicationParams", "Error getting bundle version internal: " + e.toString());
            }
        }

        return bundleVersion;
    }

    /**
     * Same lookup as getBundleVersionInternal but returns the versionCode as an int, defaulting to
     * 1.
     */
    public static int getBundleVersionInteger()
    {
        int bundleVersion = 1;
        Activity activity = UnityPlayer.currentActivity;

        if ( activity != null )
        {
            try
            {
                PackageInfo packageInfo = activity.getBaseContext().getPackageManager().getPackageInfo(activity.getBaseContext().getPackageName(), 0);
                if ( packageInfo != null )
                {
                    bundleVersion = packageInfo.versionCode;
                }
            }
            catch(NameNotFoundException e)
            {
                Log.d("ApplicationParams", "Error getting bundle version internal: " + e.toString());
            }
        }

        return bundleVersion;
    }

    /**
     * Returns the network operator code, or the SIM operator on a CDMA phone whose SIM is ready.
     * Any exception, including one from a missing activity, is logged and the empty string is
     * returned.
     */
    public static String getCarrier()
    {
        String carrier = "";
        Activity activity = UnityPlayer.currentActivity;
        try
        {
            TelephonyManager manager = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            if ( manager != null )
            {
                carrier = manager.getNetworkOperator();
                if ( manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                     manager.getSimState() == TelephonyManager.SIM_STATE_READY )
                {
                    carrier = manager.getSimOperator();
                }
            }
        }
        catch(Exception e)
        {
            Log.d("ApplicationParams", "Error getting carrier: " + e.toString());
        }
        return carrier;
    }
    
    public static String getDefaultLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
    
    public static String getDevice() {
        return Build.MODEL + " - " +Build.DEVICE;
    }
    
    /**
     * A null or empty Android ID yields the raw Build.FINGERPRINT. Otherwise the ID is returned as
     * its SHA-1 hex, or unhashed if hashing failed.
     */
    public static String getDeviceOdin1()
    {
        String odinDeviceId = getAndroidId();
        if ( odinDeviceId == null ||  odinDeviceId.isEmpty())
        {
            odinDeviceId = Build.FINGERPRINT;
        }
        else
        {
            odinDeviceId = SHA1(odinDeviceId);
        }
        
        return odinDeviceId;            
    }
    
    public static String getDeviceShort()
    {
        return Build.DEVICE;
    }

    public static String getHardware()
    {
        return Build.HARDWARE;
    }
    
    public static String getLocale()
    {
        return Locale.getDefault().getCountry();
    }
    
    public static String getLocaleTag()
    {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getManufacturer() 
    {
        return Build.MANUFACTURER;
    }

    public static String getModel() 
    {
        return Build.MODEL;
    }

    /**
     * Combines the kernel version from the os.version property with the incremental build number,
     * joined by an underscore.
     */
    public static String getOsVersion() 
    {
        return System.getProperty("os.version") + "_" + android.os.Build.VERSION.INCREMENTAL;
    }
    
    /**
     * Returns the release string such as "13", not the numeric API level.
     */
    public static String getSdkVersion() 
    {
        return String.valueOf(android.os.Build.VERSION.RELEASE);
    }
};
