/*
 * Gathers device, locale, network, storage, memory and identifier values from Android system
 * services, build constants and system properties, and returns them as plain strings and numbers.
 * Each instance is bound to one GameActivity, which supplies the Context for service lookups and
 * is the object GameActivity hands to the native engine at startup. The two static storage methods
 * need only a path. Methods that catch errors return fallback values (0, Long.MAX_VALUE or a fixed
 * placeholder MAC string) instead of throwing. The advertising ID is the one asynchronous value:
 * it is fetched on a worker thread and delivered to the native receivedAdvId on the GL thread.
 */
package com.drarivia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class AndroidInfo {
    /**
     * Supplies the Context for every service, resource and content-resolver lookup, and provides
     * runOnGLThread for the advertising-ID callback.
     */
    private GameActivity activity_ = null;
    /**
     * Computed once in the constructor; getODIN returns this cached value and does not recompute
     * it.
     */
    private	String odin_ = null;
    public AndroidInfo(GameActivity pActivity)
    {
        activity_ = pActivity;
        odin_ = ODIN.getODIN1(activity_);
    }
    public String getAndroidId()
    {
        return Settings.Secure.getString(activity_.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public String getDeviceModel()
    {
        return Build.MANUFACTURER+" "+Build.MODEL;
    }
    public String getOsVersionString()
    {
        return Build.VERSION.RELEASE;
    }
    public String	getAndroidSerial()
    {
        return Build.SERIAL;
    }
    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }
    public String getFirmwareVersion()
    {
        return System.getProperty("os.version");
    }
    public String getTimeZone()
    {
        // Passing false requests the standard-time name, so the short name stays the same when
        // daylight saving is in effect.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
    }
	/**
	 * The offset is taken at the current instant, so it includes any daylight-saving shift. For
	 * example, a zone at UTC+5:30 gives 19800000 ms / 1000 = 19800.
	 */
	public int getTimeZoneInSeconds()
	{
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        return tz.getOffset(now.getTime()) / 1000;
	}
	public String getCountryCode() {
		// Both country and language come from the locale in the activity's current resource
		// configuration, so they follow the app's resources rather than being read separately.
		return activity_.getResources().getConfiguration().locale.getCountry();
	}
	public String getLocaleCode()
	{
		return activity_.getResources().getConfiguration().locale.getLanguage();
	}
	/**
	 * Returns 0 for no connection, 1 for Wi-Fi, 2 for EDGE and 3 for HSDPA, HSPA or HSUPA. Any
	 * other network type or mobile subtype also falls through to 0.
	 */
	public int	getNetworkReachability()
	{
		ConnectivityManager connManager = (ConnectivityManager)activity_.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager manager = (TelephonyManager)activity_.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork == null)
			return (0); // No connection
		int netType = activeNetwork.getType();
		// The subtype is read from TelephonyManager whatever the active network is, but it is only
		// consulted when the active network is mobile.
		int netSubType = manager.getNetworkType();
		if (netType == ConnectivityManager.TYPE_WIFI)
			return 1; // WIFI
		else if (netType == ConnectivityManager.TYPE_MOBILE)
		{
			switch (netSubType)
			{
			   case TelephonyManager.NETWORK_TYPE_EDGE: return (2); // EDGE
			   case TelephonyManager.NETWORK_TYPE_HSDPA: return (3); // 3G
			   case TelephonyManager.NETWORK_TYPE_HSPA: return (3); // 3G
			   case TelephonyManager.NETWORK_TYPE_HSUPA: return (3); // 3G
			}
		}
		return (0); // No connection
	}
	@SuppressWarnings("deprecation")
	public static long getAvailableMemorySize(String pPath)
    {
        Log.i("Android info", "getAvailableMemorySize for "+pPath);
        // Long.MAX_VALUE marks "not measured". It survives only if StatFs or its getters throw,
        // and the check below logs that case.
        long availibleMemtory = Long.MAX_VALUE;

        try
        {
            StatFs aStatFs = new StatFs(pPath);
            // The version is parsed from the string SDK field. API 18 and above read bytes
            // directly; older releases multiply block size by free blocks.
            if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                availibleMemtory = aStatFs.getAvailableBytes();
            }
            else
            {
                //getAvailableBytes() requires API 18 and higher (Android 4.3)
                long aBlockSize = aStatFs.getBlockSize();
                long aBlockAvailible = aStatFs.getAvailableBlocks();
                // aBlockSize is a long, so the product is computed in long. For example, 4096-byte
                // blocks × 250000 free blocks = 1024000000 bytes.
                availibleMemtory = aBlockSize*aBlockAvailible;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (availibleMemtory == Long.MAX_VALUE)
        {
            Log.wtf("Android info", "getAvailableMemorySize failed, returning Long.MAX_VALUE");
        }
        return availibleMemtory;
    }
    @SuppressLint("NewApi")
    public static long getTotalMemorySize(String pPath)
    {
        Log.i("Android info", "getTotalMemorySize for "+pPath);
        // Stays 0 when StatFs throws, so callers get 0 rather than the Long.MAX_VALUE sentinel
        // used for available space.
        long totalMemtory = 0;

        try
        {

            StatFs aStatFs = new StatFs(pPath);

            // getTotalBytes only exists from API 18, like getAvailableBytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                totalMemtory = aStatFs.getTotalBytes();
            else
                totalMemtory = (long) aStatFs.getBlockSize() * aStatFs.getBlockCount();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return totalMemtory;
    }

    /**
     * Asks ActivityManager for the memory info of this process only and reports its total PSS. Any
     * exception leaves the result at 0.
     */
    public long getCurrentMemoryUsage()
    {
        long memoryInBytes = 0;
        try
        {
            int currentPid = android.os.Process.myPid();
            int[] pids = new int[] {currentPid};
            ActivityManager aActManager = (ActivityManager) activity_.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] aMemoryInfo = aActManager.getProcessMemoryInfo(pids);

            if(aMemoryInfo.length > 0)
            {
                Debug.MemoryInfo aPkgMemoryInfo = aMemoryInfo[0];
                // PSS is reported in kB, and 1024L forces long arithmetic. For example, 51200 kB
                // gives 52428800 bytes.
                memoryInBytes = aPkgMemoryInfo.getTotalPss() * 1024L; //kB to bytes
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return memoryInBytes;
    }

    /**
     * Reports the system-wide free RAM as ActivityManager sees it, not this process's usage.
     */
    public long getAvailableRamSizeInBytes()
    {
        ActivityManager aActManager = (ActivityManager) activity_.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo aMemInfo = new ActivityManager.MemoryInfo();
        aActManager.getMemoryInfo(aMemInfo);
        return aMemInfo.availMem;
    }

    @SuppressLint("NewApi")
    public long getTotalRamSizeInBytes()
    {
        // On API 16 and above, totalMem is read by reflection. If the lookup or read throws, the
        // code logs it and falls through to parsing /proc/meminfo.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityManager aActManager = (ActivityManager) activity_.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo aMemInfo = new ActivityManager.MemoryInfo();
            aActManager.getMemoryInfo(aMemInfo);
            try
            {
                java.lang.reflect.Field aFieldTotalMem = aMemInfo.getClass().getField("totalMem");
                if(aFieldTotalMem != null)
                {
                    Long aTotalMem = (Long)aFieldTotalMem.get(aMemInfo);
                    return aTotalMem;
                }
            }
            catch (Exception exc)
            {
                Log.wtf("GameActivity", "GLView::setPreserveEGLContextOnPause exception "+exc.toString());
            }
        }

        // This fallback reads only the first line of /proc/meminfo and returns 0 if the file
        // cannot be read.
        long totalMem = 0;
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine(); //read the first line of the file
            reader.close();
            String[] mass = load.split(" kB"); //parsing the first string "MemTotal:       5853392 kB" return "MemTotal:       5853392" on [0] position
            String[] trm = mass[0].split(" ");
            // Taking the last space-separated token skips the variable padding. The example line
            // gives 5853392, and × 1024 that is 5993873408 bytes; totalMem is long, so the product
            // does not overflow.
            totalMem = Integer.parseInt(trm[trm.length-1]); //get value from array
            totalMem = totalMem * 1024; //kb to bytes
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return totalMem;
    }


    /**
     * Implemented by the native engine. It is invoked only from the GL-thread runnable queued by
     * getAdvertisingId.
     */
    protected native void receivedAdvId(String pAdvId);

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so the
     * lookup runs on a new thread. Every outcome, including failure (an empty string), is
     * delivered through receivedAdvId.
     */
    public void getAdvertisingId(){
        Log.i("AndroidInfo","getAdvertisingId thread start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String aAdvId = "";
                AdvertisingIdClient.Info advertisingIdInfo = null;

                try {
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity_);
                } catch (IOException e) {
                    Log.w("AndroidInfo","getAdvertisingId unknown exception: " + e.getMessage());
                } catch (GooglePlayServicesRepairableException e) {
                    Log.w("AndroidInfo","getAdvertisingId GooglePlayServicesAvailability exception: " + e.getMessage());
                } catch (GooglePlayServicesNotAvailableException  e) {
                    Log.w("AndroidInfo","getAdvertisingId GooglePlayServicesNotAvailable exception: " + e.getMessage());
                }

                if (advertisingIdInfo != null) {
                    aAdvId = advertisingIdInfo.getId();
                    Log.i("AndroidInfo","AdvertisingId is received, put to GL thread...");
                }
                // A final copy is needed because the inner runnable captures it.
                final String aResultId = aAdvId;

                // runOnGLThread drops the runnable when canRunApp is false, and in that case
                // receivedAdvId is never called.
                activity_.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        receivedAdvId(aResultId);
                    }
                });
            }
        }).start();
    }


    public String getODIN() {
    	return odin_;
    }
    /**
     * Each byte is printed as two uppercase hex digits, with a colon between bytes but none after
     * the last. For example, bytes 0x02, 0xAB, 0, 0, 0, 0 give "02:AB:00:00:00:00"; Formatter
     * prints negative bytes unsigned. When no address is found, a fixed placeholder is returned.
     */
    public String getMac() {
    	byte[] aBytes = getMacAddress();
    	String aResult;
    	if (aBytes == null)
    		aResult = "00:00:00:00:00:00";
    	else {
        	StringBuilder aSB = new StringBuilder();
        	for (int i=0; i<aBytes.length; i++) {
        		aSB.append(String.format("%02X%s", aBytes[i], (i < aBytes.length - 1) ? ":" : ""));
        	}
        	aResult = aSB.toString();
    	}
    	return aResult;
    }
    /**
     * Uses the same byte source and hex formatting as getMac, but without separators, so six bytes
     * give a 12-character string.
     */
    public String getMacNoColon() {
    	byte[] aBytes = getMacAddress();
    	String aResult;
    	if (aBytes == null)
    		aResult = "000000000000";
    	else {
        	StringBuilder aSB = new StringBuilder();
        	for (int i=0; i<aBytes.length; i++) {
           		aSB.append(String.format("%02X", aBytes[i]));
        	}
        	aResult = aSB.toString();
    	}
    	return aResult;
    }
    /**
     * Takes the first interface that is up, not loopback and not virtual. The loop stops there
     * even if that interface reports no hardware address, so the result can be null.
     */
    private byte[] getMacAddress() {
    	byte[] aResult = null;
    	try {
    		Enumeration<NetworkInterface> aIFs = NetworkInterface.getNetworkInterfaces();
    		while (aIFs.hasMoreElements()) {
    			NetworkInterface aIF = aIFs.nextElement();
    			if (aIF.isUp() && !aIF.isLoopback() && !aIF.isVirtual()) {
    				aResult = aIF.getHardwareAddress();
    				break;
    			}
    		}
    	}
    	catch (SocketException e) {
    		e.printStackTrace();
    	}
    	return aResult;
    }
    public int getProcessorCount() {
    	return Runtime.getRuntime().availableProcessors();
    }

    /**
     * density × 160 gives pixels per inch. For example, 1080×1920 at density 3.0 is 480 ppi, or
     * 2.25×4 inches, a diagonal of about 4.59 inches, so this returns false. Anything over 6
     * inches counts as a tablet.
     */
    public boolean isTablet() {
        DisplayMetrics dm = activity_.getApplication().getResources().getDisplayMetrics();

        // pixels per inch
        double density = dm.density * 160;
        double x = Math.pow(dm.widthPixels/density, 2);
        double y = Math.pow(dm.heightPixels/density, 2);
        double screenDiagonal = Math.sqrt(x+y);

        return screenDiagonal > 6;
    }
}
