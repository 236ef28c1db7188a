/*
 * Static helpers that gather device and environment facts: emulator signs from build properties,
 * Google account values passed through g.a, the Android ID, the advertising ID with its tracking
 * limit, the network type, the network operator and a user agent string. The methods do not call
 * each other; only f keeps state, caching its result in a static field so later calls skip the
 * package lookup. Most failures are swallowed and become empty, null or fallback values, while c
 * lets Play services and IO exceptions reach its caller.
 */
package net.daum.adam.common.a;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.daum.adam.publisher.impl.a_2;

public class d
{
  /**
   * Set by the first call to f and returned as is afterwards, also when that call failed partway
   * and kept only the bare http.agent value.
   */
  private static String userAgent;
  
  // Emulator detection based on build properties
  public static boolean a()
  {
    // Build.HARDWARE needs SDK 8, so on SDK 7 or lower the test falls back to a manufacturer of
    // "unknown".
    boolean emulatorHardware = Build.VERSION.SDK_INT > 7 ? Build.HARDWARE.contains("goldfish") : Build.MANUFACTURER.equals("unknown");
    boolean sdkProduct = ("sdk".equals(Build.PRODUCT)) || ("google_sdk".equals(Build.PRODUCT));
    boolean genericFingerprint = Build.FINGERPRINT.startsWith("generic");
    // Any one of the four signs is enough to return true.
    return Build.BRAND.equalsIgnoreCase("generic") || genericFingerprint || emulatorHardware || sdkProduct;
  }
  
  public static String[] a(Context context)
  {
    String[] accountHashes = null;
    Set<String> hashes = new HashSet();
    try
    {
      for (Account account : AccountManager.get(context).getAccounts())
      {
        // The loop stops at the first account of type com.google, so the result holds at most one
        // entry.
        if ("com.google".equals(account.type))
        {
          hashes.add(g.a(account.name, "SHA-1"));
          break;
        }
      }
    }
    catch (Exception localException) {}
    // Gives null, not an empty array, when no Google account exists or the account lookup throws.
    if (hashes.size() > 0)
    {
      accountHashes = new String[hashes.size()];
      hashes.toArray(accountHashes);
    }
    return accountHashes;
  }
  
  public static String b(Context context)
  {
    String androidId = "";
    try
    {
      // Any exception leaves the empty string as the result.
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    catch (Exception localException) {}
    return androidId;
  }
  
  public static Map c(Context context)
    throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException, IOException
  {
    Map adInfo = new HashMap();
    
    AdvertisingIdClient.Info adInfoObject = AdvertisingIdClient.getAdvertisingIdInfo(context);
    // The key is androidId although the value is the advertising ID, not the Settings ANDROID_ID
    // that b returns.
    adInfo.put("androidId", adInfoObject.getId());
    adInfo.put("limitTracking", Boolean.valueOf(adInfoObject.isLimitAdTrackingEnabled()));
    
    return adInfo;
  }
  
  public static String d(Context context)
  {
    // "unknown" only for a null context or a failed j.b check; exceptions and inactive networks
    // give "offline". Wi-Fi gives "wifi", mobile "3g", other types "offline".
    String networkType = "unknown";
    if ((context == null) || (!j.b(context, Manifest.permission.ACCESS_NETWORK_STATE))) {
      return networkType;
    }
    try
    {
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm.getActiveNetworkInfo() == null)
      {
        networkType = "offline";
      }
      else if (!cm.getActiveNetworkInfo().isConnected())
      {
        networkType = "offline";
      }
      else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
      {
        networkType = "wifi";
      }
      else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
      {
        // Every mobile network is reported as 3g, whatever its radio type.
        networkType = "3g";
      }
      else
      {
        networkType = "offline";
      }
      return networkType;
    }
    catch (Exception localException)
    {
      networkType = "offline";
    }
    return networkType;
  }
  
  public static String e(Context context)
  {
    String networkOperator = "";
    // Unlike d, the context is not null-checked before j.b; a failed j.b check, a null
    // TelephonyManager or any thrown error leaves the empty string.
    if (!j.b(context, Manifest.permission.READ_PHONE_STATE)) {
      return networkOperator;
    }
    try
    {
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null)
      {
        // The operator is read twice, once to pass to a_2.a with a label and once for the return
        // value.
        a_2.a("NetworkOperator", tm.getNetworkOperator());
        networkOperator = tm.getNetworkOperator();
      }
    }
    catch (Exception localException) {}
    return networkOperator;
  }
  
  public static String f(Context context)
  {
    if (userAgent != null) {
      return userAgent;
    }
    // Starts from the http.agent property and appends package name and versionName, so agent "X",
    // package "p" and version "1.2" give "X p 1.2".
    userAgent = System.getProperty("http.agent");
    try
    {
      PackageManager pm = context.getPackageManager();
      String packageId = context.getPackageName();
      // Concatenating with "" turns a null versionName into the text "null" instead of failing;
      // the format on the next line leaves the text unchanged.
      String version = "" + pm.getPackageInfo(context.getPackageName(), 0).versionName;
      version = String.format("%s", version);
      
      userAgent = String.format("%s %s %s", userAgent, packageId, version);
    }
    catch (Exception e)
    {
      // On failure the exception goes to the report singleton, and the bare http.agent value stays
      // cached for every later call.
      net.daum.adam.common.report.a.a().a(e);
    }
    return userAgent;
  }
}
