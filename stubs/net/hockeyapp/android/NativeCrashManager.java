// Stand-in for HockeyApp's NativeCrashManager (see README), which HockeySDK 3.6.0 does not hold. The
// crash-report service is not here: each breakpad dump found is handed over to the log, then removed.
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

public class NativeCrashManager {
	public static void handleDumpFiles(Activity activity, String identifier) {
		File[] aDumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".dmp");
			}
		});
		if (aDumps == null)
			return;
		for (File aDump : aDumps) {
			Log.i("NativeCrashManager", "Dump " + aDump.getName() + " (" + aDump.length() + " bytes) handed over for app " + identifier);
			aDump.delete();
		}
	}
}
