/*
 * Creates the app's single screen: a RelativeLayout holding the GL view, plus a splash logo and
 * text on the first creation in a process. It then relays Android lifecycle, back, orientation and
 * low-memory events to the NativeContext taken from that view. The static gInstance lets native
 * and Java code reach the activity for clipboard access, URL opening, dialogs, splash removal and
 * GL-thread queuing. canRunApp guards every step: when it returns false, the view and native
 * context are never created, so each forwarding method checks it first. Crash reporting through
 * the HockeyApp SDK is set up at the start of onCreate and checked again on each resume.
 */
package com.drarivia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivia.gl.GLView;
import com.daldaren.gp.cakestory.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.NativeCrashManager;

/*
 * GameActivity hosts a single GLView and forwards lifecycle events to the native context.
 */
public class GameActivity extends FragmentActivity {
	static {
		// The native engine; setUpBreakpad in onCreate is its first call.
		System.loadLibrary("game");
	}

	/**
	 * Static, so it outlives a single activity instance. onCreate reads it before overwriting it,
	 * to tell the first creation in this process from later recreations.
	 */
	static GameActivity gInstance = null; // Singleton to allow access to instance variables from java side.
	private GLView mGLView = null; 
    private NativeContext context_ = null;
    private AndroidInfo info_ = null;
    ClipboardManager mClipboard = null;
    private RelativeLayout mRelativeLayout;
    private ImageView mImageView;
    private TextView mTextView;
    private String mLastInputText;
    /**
     * When set to false, onPause leaves both the native context and the GL view running.
     */
    private boolean mPauseGlThread = true;
    private String mExternalCachePath;
	/**
	 * Only the presence of this key in the activity's private preferences is checked; its stored
	 * value is never read.
	 */
	private static String kFirstLaunchTag = "FirstLaunch";

    public void setPauseGlThreadFlag(boolean aFlag) {
    	mPauseGlThread = aFlag;
    }

    /**
     * Override method to check some conditions. If method will return false, application will quit.
     * @return if false, app will quit
     */
    public boolean canRunApp()
    {
        // The base class always allows running. When an override returns false, onCreate leaves
        // mGLView and context_ null, and every other method skips its work.
        return true;
    }
    /**
     * Returns the reason to show if 'canRunApp' returns false
     * @return reason string
     */
    public String getReason()
    {
        // Shown by showSystemMessage when canRunApp fails; dismissing that message finishes the
        // activity.
        return "";
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.wtf("GameActivity","onCreate");
		super.onCreate(savedInstanceState);

        // Runs before the native onCreate call so the native crash handler is in place first.
        setupNativeCrashHandler();

        // True only when no earlier onCreate has run in this process, so a recreated activity
        // skips the splash views.
        boolean aFirstTime = gInstance == null;
		gInstance = this;

		AssetManager assetManager = getAssets();
		info_ = new AndroidInfo(this);
		int aVersion = android.os.Build.VERSION.SDK_INT;
		String aPackageCodePath = getPackageCodePath();
		String aApplicationCachePath = getCacheDir().getAbsolutePath();
		String aExternalCachePath = "";
		// getExternalCacheDir returns null when external storage is unavailable; native code then
		// receives an empty path.
		if (getExternalCacheDir() != null)
			aExternalCachePath = getExternalCacheDir().getAbsolutePath();
		mExternalCachePath = aExternalCachePath;
		String aDocumentsFolderPath =getFilesDir().getAbsolutePath();

		boolean aFirstLaunch = true;
		SharedPreferences aPref = getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		if (aPref != null) {
			// A missing key means first launch. The key is written at once with commit, which
			// saves synchronously, so every later launch reads false.
			if (aPref.contains(kFirstLaunchTag)) {
				aFirstLaunch = false;
			} else {
				SharedPreferences.Editor editor = aPref.edit();
				editor.putString(kFirstLaunchTag, "true");
				editor.commit();
			}
		}

		// If all params good, create view
    	if (canRunApp() == false) {
    		Log.wtf("GameActivity", "Application initialization error (possibly not enough disk space to run app)");
            showSystemMessage(getReason(), "OK");
    	} else {
    		mRelativeLayout = new RelativeLayout(this);
    		mGLView = new GLView(this);
    		mRelativeLayout.addView(mGLView);

    		// These views are added after the GL view, so RelativeLayout draws them on top of it
    		// until hideSplashScreen removes them.
    		if (aFirstTime) {
    			mImageView = new ImageView(this);
    			mImageView.setImageResource(R.drawable.daldaren_logo);
    			RelativeLayout.LayoutParams aParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			aParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
    			mImageView.setLayoutParams(aParams1);
    			mRelativeLayout.addView(mImageView);

    			mTextView = new TextView(this);
    			RelativeLayout.LayoutParams aParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			aParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    			aParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
    			aParams2.bottomMargin = 10;
    			mTextView.setLayoutParams(aParams2);
    			mTextView.setText(R.string.splash_text);
    			mTextView.setTextColor(Color.parseColor("#d3d3d3"));
    			mTextView.setTextSize(12);
    			mRelativeLayout.addView(mTextView);
    		}
    		setContentView(mRelativeLayout);

    		// Applies only above API 10. The method is found by reflection, and any failure is
    		// just logged.
    		if (aVersion > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
    			try {
    				Method aMethod = mGLView.getClass().getMethod("setPreserveEGLContextOnPause", boolean.class);
    				aMethod.invoke(mGLView, true);
    			}
    			catch (Exception exc) {
    				Log.wtf("GameActivity", "GLView::setPreserveEGLContextOnPause exception "+exc.toString());
    			}
    		}
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    		// context_ must be set before the native onCreate call, before onOpenUrl and before
    		// any lifecycle forwarding, since all of them dereference it.
    		context_ = mGLView.getNativeContext();
    		// Call native onCreate method. For this method parameters structure and order should be the same as for native method
    		context_.onCreate(
    				assetManager,
    				info_,
    				aVersion,
    				aPackageCodePath,
    				aApplicationCachePath,
    				aExternalCachePath,
    				aDocumentsFolderPath,
    				getResources().getConfiguration().orientation, aFirstLaunch);

            mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            onOpenUrl();
        }
	}

    /**
     * Splits the launching intent's URI string at "#Intent". The part before it is the URL, and
     * the browser application_id extra (or "undefined") is the source app. For data D with extras
     * "S.com.android.browser.application_id=X;", native receives D and X.
     */
    protected void onOpenUrl() {
        if (canRunApp()) {
            String aIntentData = getIntent().toUri(0);

            final String aActiveUrlPart = "#Intent";

            int aUrlBegin = 0;
            int aUrlEnd = aIntentData.indexOf(aActiveUrlPart);
            // An intent without data yields a string that starts with "#Intent", so aUrlEnd is 0
            // and nothing is forwarded.
            if (aUrlBegin >= 0 && aUrlEnd > aUrlBegin) {
                String aUrl = aIntentData.substring(aUrlBegin, aUrlEnd);

                final String aActiveAppPart = "S.com.android.browser.application_id=";
                // The search starts at aUrlEnd, so only the extras section after the URL is
                // scanned.
                int aStartAppPartPos = aIntentData.indexOf(aActiveAppPart, aUrlEnd);
                String aAppName = "undefined";
                if (aStartAppPartPos > aUrlEnd) {
                    int aAppBegin = aStartAppPartPos + aActiveAppPart.length();
                    int aAppEnd = aIntentData.indexOf(";", aAppBegin);
                    if (aAppEnd > aAppBegin) {
                        aAppName = aIntentData.substring(aAppBegin, aAppEnd);
                    }
                }

                Log.wtf("GameActivity", aUrl);
                Log.wtf("GameActivity", aAppName);
                context_.onOpenUrl(aUrl, aAppName);
            }
        }
    }




	@Override
	public void onStart() {
		Log.v("GameActivity","onStart");
        super.onStart();
    	if (canRunApp()) {
    		context_.onStart();
    	}
	}


    @Override
    protected void onResume() {
        Log.v("GameActivity","onResume");
        super.onResume();
        // Registers the crash manager on every resume, so pending reports are checked whenever the
        // activity returns to the foreground.
        checkForCrashes();
        if (canRunApp()) {
            // The GL view resumes before the native context, and onPause reverses this order by
            // pausing the native context first.
            mGLView.onResume();
	        context_.onResume();
        }
    }

    @Override
    protected void onPause() {
        Log.v("GameActivity","onPause");
        if (canRunApp()) {
	        if (mPauseGlThread) {
	        	context_.onPause();
	        	mGLView.onPause();
	        }
        }
        // The superclass call comes last, after the native side and GL view have been paused.
        super.onPause();
    }


	public void onStop() {
		Log.v("GameActivity","onStop");
    	if (canRunApp()) {
    		// Native code is notified before the superclass stops the activity; onDestroy follows
    		// the same order.
    		context_.onStop();
    	}
        super.onStop();
	}




    @Override
    public void onDestroy() {
        // Main thread
    	Log.v("GameActivity","onDestroy");
    	if (canRunApp()) {
    		context_.onDestroy();
    	}
    	super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        if (canRunApp()) {
            context_.onBackPressed();
        }
        // The default back handling still runs after native code is notified, so it may also pop
        // fragments or close the activity.
        super.onBackPressed();
    }

    // android:configChanges="keyboardHidden|orientation" attribute need to be added to AndroidManifest.xml
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        if (canRunApp()) {
        	// Only the new orientation value is forwarded; other configuration changes are not
        	// passed on.
        	context_.onOrientationChanged(aNewConfig.orientation);
        }
    }

    /**
     * Hands the runnable to mGLView.queueEvent; when canRunApp is false, the runnable is silently
     * dropped.
     */
    public void runOnGLThread(Runnable pRunnable) {
        if (canRunApp()) {
        	mGLView.queueEvent(pRunnable);
        }
    }
	/**
	 * Returns null until the first onCreate has run.
	 */
	public static GameActivity getInstance() {
		    	return gInstance;
		    }
    public void saveTextToClipboard(String text) {
        // Empty strings are ignored, so the clipboard keeps its previous content.
        if (canRunApp() && text.length() != 0) {
            mClipboard.setText(text);
        }
    }
    public String loadTextFromClipboard() {
        if (canRunApp() == false) {
        	return "";
        } else {
            // A null clipboard text becomes "", so callers always get a non-null string.
            CharSequence aText = mClipboard.getText();
            return aText == null ? "" : aText.toString();
        }
    }
    public void executeUrl(String url) {
    	if (canRunApp()) {
    		// Opens the URL with ACTION_VIEW in whatever app handles it.
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(browserIntent);
    	}
    }

	/**
	 * Posts to the UI thread so it can be called from any thread. The null checks make repeated
	 * calls harmless.
	 */
	public void hideSplashScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mImageView != null) {
					mRelativeLayout.removeView(mImageView);
					mImageView = null;
				}
				if (mTextView != null) {
					mRelativeLayout.removeView(mTextView);
					mTextView = null;
				}
			}
		});
	}

	public void showInputDialog(String pDialogCaption, String pDialogText, String pOkText, String pCancelText, String pText) {
		// The parameters are copied into fields of a local class so the runnable can use them on
		// the UI thread without being final.
		final class MyRunnable implements Runnable {
			public String mDialogCaption;
			public String mDialogText;
			public String mOkText;
			public String mCancelText;
			public String mText;
			@Override
			public void  run() {
				final EditText input = new EditText(gInstance);
				input.setText(mText, TextView.BufferType.EDITABLE);
									
				new AlertDialog.Builder(gInstance)
				.setTitle(mDialogCaption)
				.setMessage(mDialogText)
				.setView(input)
				.setPositiveButton(mOkText, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        String text = input.getText().toString();
				        // Only OK stores the text for getLastInputText; Cancel reports "" to
				        // native code and leaves the stored text unchanged.
				        mLastInputText = text;
				        NativeContext.nativeInputResult(text);
				    }
				})
				.setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        String text = "";
				        NativeContext.nativeInputResult(text);
				    }
				})
				.show();
			}
		};

		MyRunnable requestRun = new MyRunnable();
		requestRun.mDialogCaption = pDialogCaption;
		requestRun.mDialogText = pDialogText;
		requestRun.mOkText = pOkText;
		requestRun.mCancelText = pCancelText;
		requestRun.mText = pText;
		gInstance.runOnUiThread(requestRun);		
	}

	
	/**
	 * Both the button and, on API 17 and above, any dismissal finish the activity. Throwables
	 * while building or showing the dialog are caught and only printed.
	 */
	public void showSystemMessage(String pMessage, String pButtonText) {
		final class MyRunnable implements Runnable {
			public String mMessage;
			public String mButtonText;
			@Override
			public void  run() {
				try {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(gInstance);
					aDialog.setMessage(mMessage);
					aDialog.setPositiveButton(mButtonText, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gInstance.finish();
						}
					});
					if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						aDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							public void onDismiss(DialogInterface dialog)
							{
								gInstance.finish();
							}
						});
					}
					aDialog.show();					
				}
				catch (Throwable e) {
					e.printStackTrace();		
				}
			}
		}
		
		
		MyRunnable requestRun = new MyRunnable();
		requestRun.mMessage = pMessage;
		requestRun.mButtonText = pButtonText;
		gInstance.runOnUiThread(requestRun);
	}

	@Override
    public void onLowMemory() {
        Log.v("GameActivity", "on low memory"); // You can see this in "adb logcat" then
        if (canRunApp())
            context_.onMemmoryWarning();

		super.onLowMemory();
    }

	/**
	 * Null until an input dialog is confirmed with OK.
	 */
	public String getLastInputText() {return mLastInputText;}
    
    
/******************* HockeyApp *************************/

    private void checkForCrashes() {
        // Crash reporting is enabled only when the hockeyAppId string resource is non-empty;
        // setupNativeCrashHandler uses the same check.
        final String aHockeyAppId = getResources().getString(R.string.hockeyAppId);

        if (aHockeyAppId != null && !aHockeyAppId.isEmpty()) {
            CrashManager.register(this, aHockeyAppId, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }

            @Override
            public void onCrashesSent() {
                Log.d("HockeyApp", "Crash data sent");
                // After a successful upload, native code is told so it can send its own crash
                // data.
                sendCrashInfoData();
            }

            @Override
            public void onCrashesNotSent() {
                Log.d("HockeyApp", "Crash data not sent");
            }

            @Override
            public String getDescription() {
                String aLog = "";
                try {
                    // Dumps the current log filtered to the DrariVia tag at debug level or
                    // above, with everything else silenced. On an IOException the description is
                    // empty.
                    Process aProcess = Runtime.getRuntime().exec("logcat -d DrariVia:D *:S");
                    BufferedReader aBufReader = new BufferedReader(new InputStreamReader(aProcess.getInputStream()));

                    StringBuilder aLogBuilder = new StringBuilder();
                    String aLine = "";

                    while ((aLine = aBufReader.readLine()) != null) {
                        aLogBuilder.append(aLine);
                        String lineSeparator = System.getProperty("line.separator");
                        aLogBuilder.append(lineSeparator);
                    }
                    aBufReader.close();
                    aProcess.destroy();
                    aLog = aLogBuilder.toString();
                } catch (IOException e) {

                }
                return aLog;
            }
        });
        }
    }

	/**
	 * Constants.loadFromContext must run before setUpBreakpad, because it fills
	 * Constants.FILES_PATH, where the native handler writes its dumps. handleDumpFiles then
	 * processes dumps that already exist there.
	 */
	private void setupNativeCrashHandler(){
		final String aHockeyAppId = getResources().getString(R.string.hockeyAppId);

		if (aHockeyAppId != null && !aHockeyAppId.isEmpty()) {
			Constants.loadFromContext(this);
			setUpBreakpad(Constants.FILES_PATH);
			NativeCrashManager.handleDumpFiles(this, aHockeyAppId);
		}
	}

    public static native void sendCrashInfoData();
    private native void setUpBreakpad(String dir);

}
