/*
 * Hosts a game whose logic lives in a native library. Lifecycle, key, touch, joystick, surface and
 * purchase callbacks go straight to native methods. Static helpers reached through the static self
 * reference let native code open URIs, start downloads, hide the splash and show assert dialogs.
 * At creation the activity checks that the main expansion file exists with its exact size: if it
 * does, the file is mounted as an OBB; if not, the downloader service is started and the content
 * view is swapped for a progress UI. IDownloaderClient callbacks drive that UI and restore the
 * game view on completion.
 */
package com.alrilin.sdk;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.net.MobileLinkQualityInfo;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.alrilin.base.ActivityBase;
import com.alrilin.base.ActivityPurchases;

import java.io.File;

import unnamed.u5104;

public final class TheActivity extends ActivityPurchases implements SurfaceHolder.Callback, IDownloaderClient, IDownloaderService
{
	/**
	 * A single main expansion file, version 6, of exactly 72783938 bytes; mountOBB builds its path
	 * from entry 0's version.
	 */
	private final static XAPKFile[] xAPKS = { new XAPKFile(true, 6, 72783938L) };
	/**
	 * Set in onCreate; openUri, downloadFile, hideSplashScreen and getSelf dereference or return
	 * it, so they depend on onCreate having run.
	 */
	private static TheActivity self = null;
	private static String TAG = "ShineApp";
	/**
	 * Stays empty until the OBB listener reports a successful mount.
	 */
	private String mObbMountPath = "";
	private ImageView imageViewSplash = null;
	/**
	 * Static, so the lifecycle log counter keeps counting across activity instances.
	 */
	private static int sequence = 0;

	// Check if the APK expansion files are available and valid.
	boolean expansionFilesDelivered() {
		// Returns false at the first file that is missing or the wrong size; an empty array would
		// give true.
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			// The size must match exactly, and a mismatched file is not deleted here.
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}
	
	static{
		try{
			// Runs once when the class is initialized, so the native methods are bound before
			// onCreate calls nativeOnCreate.
			System.loadLibrary("ShineApp");
		}
		catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
	}

	public static boolean downloadFile(String url, String fileName) {
		// Uses the static instance as context, and the listener hands the success flag and URL
		// back to native code.
		return downloadFile(TheActivity.self, url, fileName, new ActivityBase.OnDownloadResultListener() {
			public void onResult(boolean succeeded, String url) {
				TheActivity.nativeDownloadResult(succeeded, url);
			}
		});
	}

	public static native boolean cheatsEnabled();

	public static native boolean nativeOnAccelChange(float x,
			float y, float z, boolean flag);

	public static native void nativeOnJoystickMove(int stick,
			float x, float y);

	public static native void nativeOnKey(int source, int action,
			int keyCode);

	public static native void nativeOnTouch(int pointerId, int action,
			float x, float y);

	public static native void nativeAssertResult(int result);

	public static native void nativeDownloadResult(boolean succeeded,
			String url);

	public static native boolean nativeOnCreate();

	public static native void nativeOnPause();

	public static native void nativeOnResume();

	public static native void nativeOnStop();

	public static native boolean nativeOnDestroy();
	
	public static native void nativeRender();

	/**
	 * Returns true only when startActivity did not throw; for example, a URI that no installed app
	 * can view yields false.
	 */
	public static boolean openUri(String uri) {
		boolean ret = false;
		try {
			Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			self.startActivity(openUrl);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The purchase result callback inherited from the base class is implemented in native code.
	 */
	@Override
	public native int purchaseResult(int result, String description);

	/**
	 * getAxisValue needs API 12, which onGenericMotionEvent checks before calling this method.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	public void HandleJoystickAPI12(MotionEvent ev) {
		// Stick 0 reads axes X and Y, and stick 1 reads Z and RZ. Both Y values are negated before
		// they are passed on.
		nativeOnJoystickMove(0, ev.getAxisValue(MotionEvent.AXIS_X), -ev.getAxisValue(MotionEvent.AXIS_Y));
		nativeOnJoystickMove(1, ev.getAxisValue(MotionEvent.AXIS_Z), -ev.getAxisValue(MotionEvent.AXIS_RZ));
	}
  
    @Override
	public void onBackPressed() {
		// Yes exits the process, No sends the whole task to the background, and Cancel only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setMessage("Quit Game?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int which) {
					// Ends the process directly rather than finishing the activity.
					System.exit(0);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int which) {
					moveTaskToBack(true);
				}
			})
			.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
	
	public static boolean areWeInMainThread(){
		// On a thread with no Looper, myLooper is null and the comparison gives false.
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
	
	public static Object getSelf(){
		return self;
	}
	
	public static void hideSplashScreen(){
		// Posted to the UI thread because the view may only be changed there; INVISIBLE keeps the
		// splash's layout space.
		TheActivity.self.runOnUiThread (new Runnable() {
            public void run() {
            	TheActivity.self.imageViewSplash.setVisibility(View.INVISIBLE);
            }
        });		
	}
	
	/**
	 * The three buttons share one handler that passes the DialogInterface button constant to
	 * native code: Retry gives -1, Abort gives -2 and Ignore gives -3. The dialog is not
	 * cancelable, so the only way to answer is one of those buttons.
	 */
	public void showAssertDialog(final String msg){
		runOnUiThread (new Runnable() {
            public void run() {
        		DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				nativeAssertResult(which);
        			}
        		};        		
	            AlertDialog.Builder builder = new AlertDialog.Builder(TheActivity.self);
	            builder.setMessage(msg)
	                   .setTitle("Assert!")
	                   .setCancelable(false)
	                   .setPositiveButton("Retry", handler)
	                   .setNegativeButton("Abort", handler)
	                   .setNeutralButton("Ignore", handler);
	            AlertDialog alert = builder.create();
	            alert.show();              
            }
        });
	}

	private static native void hideSystemUI();

	protected String getPublicKey() {
		// The key is resolved through a resource name lookup rather than a compiled R constant.
		return getString(getResIdByName("string", "BASE64_PUBLIC_KEY"));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the change; the parent class does the rest.
		ActivityBase.Debug.logMethod(this, sequence++);

		super.onConfigurationChanged(newConfig);
	}


	protected void onCreate(Bundle savedInstanceState){
		u5104.三(this);

		ActivityBase.Debug.logMethod(this, sequence++);

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which the platform requires before
		// any content is added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Lets the game show over the lock screen, dismiss the keyguard, turn the screen on and
		// keep it on.
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(getResIdByName("layout", "activity_the"));

		// Assigned before nativeOnCreate so that native start-up code can already use the static
		// helpers.
		self = this;
		
		hideSystemUI_HC();
		
		TheActivity.nativeOnCreate();

		this.surfaceView = findViewByName("surfaceView1");
		// The surface callbacks registered here are native methods.
		this.surfaceView.getHolder().addCallback(this);

		if (isDebuggable(this)) {
		}
		
		// This splash image stays visible until native code calls hideSplashScreen.
		this.imageViewSplash = findViewByName("imageView1");
		
		// When the expansion file is missing or the wrong size, the downloader path runs;
		// otherwise the OBB is mounted right away.
		if (expansionFilesDelivered() == false) {
	        try {      
	            // Build an Intent to start this activity from the Notification
	            Intent notifierIntent = getIntent();
	            // Targets this same class, so the downloader's notification brings the player back
	            // to this activity.
	            Intent launchIntent = new Intent(this, getClass());
	        	
	            // Copy the action and categories of the launching intent
	            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            launchIntent.setAction(notifierIntent.getAction());
	            if (notifierIntent.getCategories() != null) {
	                for (String category : notifierIntent.getCategories()) {
	                	launchIntent.addCategory(category);
	                }
	            }	            
	            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
	            // launches.
	            PendingIntent pendingIntent =
	                PendingIntent.getActivity(this,
	                    0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);	            
	            // Request to start the download
	            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
	                        pendingIntent, MyDownloaderService.class);

	            // For any other result (a license check or download needed), the game layout is
	            // replaced by the download UI. With NO_DOWNLOAD_REQUIRED the game layout stays and
	            // this branch does not mount the OBB.
	            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
	                // The DownloaderService has started downloading the files, show progress
	                initializeDownloadUI();
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	            // The exception is only printed, and the game layout stays in place.
	            e.printStackTrace();
	        }			
		}
		else
			this.mountOBB();
		
		MobileLinkQualityInfo.iLLLLiiIIiIILLii(this);
	}	
	
	/**
	 * Mounts the main OBB when it exists and is not yet mounted, then waits up to five seconds for
	 * the mount to finish. If the file is absent or already mounted it does nothing, and
	 * mObbMountPath is then left unchanged.
	 */
	void mountOBB()
	{
		String packageName = this.getPackageName();
		// For example, version 6 gives <external
		// storage>/Android/obb/<package>/main.6.<package>.obb.
		String path = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/main." + xAPKS[0].mFileVersion + "." + packageName + ".obb";
		final File file = new File(path);
		if (file.exists()) {
			final StorageManager m = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			if (!m.isObbMounted(file.getAbsolutePath()))  {
			    m.mountObb(file.getAbsolutePath(), null, new OnObbStateChangeListener() {
			        public void onObbStateChange(String path, int state) {
						if (!m.isObbMounted(file.getAbsolutePath())) {
							Log.d(TAG, "OBB NOT MOUNTED");
						}
						else {
							// This listener is the only place the mount path is recorded.
							mObbMountPath = m.getMountedObbPath(file.getAbsolutePath());
							Log.d(TAG, "OBB MOUNTED " + path);
						}
			        }
			    });
			    // Block until the OBB is mounted, giving up after five seconds so that a file that
			    // cannot be mounted does not hang the app
			    long giveUp = System.currentTimeMillis() + 5000;
			    // Spins without sleeping on the calling thread and stops as soon as the mount is
			    // seen or time runs out. Since only the listener sets mObbMountPath, the path may
			    // still be empty when the method returns.
			    while (!m.isObbMounted(file.getAbsolutePath()) && System.currentTimeMillis() < giveUp) {
			    }
			}
		}		
	}

	protected void onDestroy(){
		// The log call comes first so the sequence number is taken before the parent tears the
		// activity down.
		ActivityBase.Debug.logMethod(this, sequence++);
		super.onDestroy();
		Log.d(TAG, "onDestroy() will now return.");
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		// The views used here exist only after initializeDownloadUI has loaded the download
		// layout.
		this.mAverageSpeed.setText(this.getString(this.getResIdByName("string", "kilobytes_per_second"),
					Helpers.getSpeedString(progress.mCurrentSpeed)));
		this.mTimeRemaining.setText(this.getString(this.getResIdByName("string", "time_remaining"),
					Helpers.getTimeRemaining(progress.mTimeRemaining)));
	
		progress.mOverallTotal = progress.mOverallTotal;
		// Shifting right by 8 divides by 256 so the byte counts fit an int progress bar; for
		// example, 72783938 >> 8 gives a maximum of 284312.
		this.mPB.setMax((int)(progress.mOverallTotal >> 8));
		this.mPB.setProgress ((int)(progress.mOverallProgress >> 8));
		// Integer percentage: 36391969 bytes of 72783938 gives 3639196900 / 72783938 = 50, shown
		// as "50%".
		this.mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal) + "%");
		this.mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress,
					progress.mOverallTotal));
	}

	public void onDownloadStateChanged(int newState) {
		// The status text is updated before the switch, so it changes even for STATE_COMPLETED,
		// which returns early.
		this.setState(newState);
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
		case IDownloaderClient.STATE_CONNECTING:
			showDashboard = true;
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			paused = false;
			showDashboard = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_COMPLETED:
			// On completion the game layout that the download layout replaced comes back with its
			// surface, the OBB is mounted, and the method returns before any dashboard views are
			// updated.
			setContentView(this.surfaceView.getRootView());
			mountOBB();
			return;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			paused = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		// The cellular-permission pauses hide the dashboard and show the approve-cellular message
		// in its place.
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			showDashboard = false;
			paused = true;
			indeterminate = false;
			showCellMessage = true;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			paused = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
		// Every failure state leaves the dashboard hidden, with the button in its paused label.
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
			paused = true;
			showDashboard = false;
			indeterminate = false;
			break;
		default:
			// An unknown state is shown as paused with an indeterminate bar and the dashboard
			// visible.
			paused = true;
			indeterminate = true;
			showDashboard = true;
			break;
		}
		
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		// Visibility is only set when it actually changes.
		if (this.mDashboard.getVisibility() != newDashboardVisibility)
			this.mDashboard.setVisibility(newDashboardVisibility);

		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (this.mCellMessage.getVisibility() != cellMessageVisibility)
			this.mCellMessage.setVisibility(cellMessageVisibility);

		this.mPB.setIndeterminate(indeterminate);
		// Keeps the pause button's label and mStatePaused in step with the reported state.
		this.setButtonPausedState(paused);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent ev) {
		// Check that the event came from a game controller
		if (((ev.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0)
			|| (ev.getAction() != MotionEvent.ACTION_MOVE)
			|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)) {
			return super.onGenericMotionEvent(ev);
		}
		this.HandleJoystickAPI12(ev);
		// The joystick motion is passed to native code, but the event is still reported as not
		// consumed.
		return false;
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for volume keys leaves them to the system, so volume changes keep
		// working; every other key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return false;
		}
		int action = event.getAction();
		nativeOnKey(event.getSource(), action, keyCode);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release is forwarded, including volume keys.
		int action = event.getAction();
		nativeOnKey(event.getSource(), action, keyCode);
		return true;
	}

	protected void onPause(){
		ActivityBase.Debug.logMethod(this, sequence++);
		super.onPause();
		// Native pause runs after the parent's onPause.
		TheActivity.nativeOnPause();
	}

	protected void onResume(){
		ActivityBase.Debug.logMethod(this, sequence++);
		// The stub exists only once the download UI is set up, so this is skipped when the
		// expansion file was already present.
		if (this.mDownloaderClientStub != null)
			this.mDownloaderClientStub.connect(this);
		super.onResume();
		TheActivity.nativeOnResume();
	}

	public void onServiceConnected(Messenger m) {
		// The proxy must exist before the pause and cellular buttons use it, and registering the
		// stub's messenger lets the service send progress back to this client.
		this.mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		this.mRemoteService.onClientUpdated(this.mDownloaderClientStub.getMessenger());
	}

	protected void onStart(){
		ActivityBase.Debug.logMethod(this, sequence++);
		super.onStart();
		Log.i(TAG, "onStart");
	}

	protected void onStop()
	{
		ActivityBase.Debug.logMethod(this, sequence++);
	    // Mirrors onResume: disconnects only when a stub was created.
	    if (this.mDownloaderClientStub != null)
		this.mDownloaderClientStub.disconnect(this);
		super.onStop();
		TheActivity.nativeOnStop();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The masked action drops the pointer-index bits; for example, a second finger touching
		// down gives ACTION_POINTER_DOWN with action index 1, and that pointer is the one
		// reported.
		int action = ev.getActionMasked();
		
		// For ACTION_MOVE, every active pointer is reported. For any other action, only the pointer
		// at the action index is reported.
		if (action == MotionEvent.ACTION_MOVE) {
			int count = ev.getPointerCount();
			for (int i = 0; i < count; i++) {
				nativeOnTouch(ev.getPointerId(i), action, ev.getX(i), ev.getY(i));
			}
		} else {
			int i = ev.getActionIndex();
			nativeOnTouch(ev.getPointerId(i), action, ev.getX(i), ev.getY(i));
		}
		return true;
	}

	/**
	 * Created in initializeDownloadUI and null otherwise; onResume and onStop check it before
	 * connecting.
	 */
	private IStub mDownloaderClientStub = null;
	private IDownloaderService mRemoteService = null;
	private ZipResourceFile m_expansionFile = null;

	private ProgressBar mPB;
	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	
	private View mDashboard;
	private View mCellMessage;
	
	private Button mPauseButton;
	private Button mWiFiSettingsButton;
	
	/**
	 * True while the button shows the resume label.
	 */
	private boolean mStatePaused;
	/**
	 * Starts at 0, and setState only rewrites the status text when the value changes.
	 */
	private int mState;
	
	/**
	 * Creates the downloader stub, replaces the content view with the download layout and wires
	 * its buttons. surfaceView keeps the game view alive, so STATE_COMPLETED can restore its root
	 * view.
	 */
	private void initializeDownloadUI() {
		this.mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);
        setContentView(this.getResIdByName("layout", "main"));
        this.mPB = findViewByName("progressBar");
        this.mStatusText = findViewByName("statusText");
        this.mProgressFraction = findViewByName("progressAsFraction");
        this.mProgressPercent = findViewByName("progressAsPercentage");
        this.mAverageSpeed = findViewByName("progressAverageSpeed");
        this.mTimeRemaining = findViewByName("progressTimeRemaining");
        this.mDashboard = findViewByName("downloaderDashboard");
        this.mCellMessage = findViewByName("approveCellular");
        this.mPauseButton = findViewByName("pauseButton");
        this.mWiFiSettingsButton = findViewByName("wifiSettingsButton");
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TheActivity.this.mStatePaused)
                    TheActivity.this.mRemoteService.requestContinueDownload();
                else
                	TheActivity.this.mRemoteService.requestPauseDownload();
                // The label is flipped right away instead of waiting for the next state callback.
                TheActivity.this.setButtonPausedState(!TheActivity.this.mStatePaused);
            }
        });
        this.mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TheActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        findViewByName("resumeOverCellular").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flags are set before the download resumes, so the resumed download uses
                // them.
                TheActivity.this.mRemoteService.setDownloadFlags(1);
                TheActivity.this.mRemoteService.requestContinueDownload();
                TheActivity.this.mCellMessage.setVisibility(View.GONE);
            }
        });
    }
	
	private void setButtonPausedState(boolean paused) {
		this.mStatePaused = paused;
		// The label names the action the button will take next: while paused it reads as resume.
		int stringResourceID = paused ? this.getResIdByName("string", "text_button_resume") :
			this.getResIdByName("string", "text_button_pause");
		this.mPauseButton.setText(stringResourceID);
	}
	
	private void setState(int newState) {
		if (this.mState != newState) {
			this.mState = newState;
			// Maps the downloader state to its library string resource.
			this.mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * These IDownloaderService methods do nothing in this activity; pause and continue requests go
	 * through mRemoteService.
	 */
	public void requestDownloadStatus() {
	}
	
	public void requestAbortDownload() {
	}
	
	public void requestPauseDownload() {
	}
	
	public void requestContinueDownload() {
	}
	
	public void setDownloadFlags(int flags) {
		this.mRemoteService.setDownloadFlags(1);
	}
	
	public void onClientUpdated(Messenger newMessenger) {
	}
	
	public String getObbMountPath() {
		// Empty until the OBB listener records the mounted path.
		return this.mObbMountPath;
	}
	
	/**
	 * All three surface callbacks registered in onCreate go straight to native code.
	 */
	public native void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

	public native void surfaceCreated(SurfaceHolder holder);

	public native void surfaceDestroyed(SurfaceHolder holder);
	
	/**
	 * Found in onCreate; its root view is put back as the content view when the download
	 * completes.
	 */
	private SurfaceView surfaceView = null; 
}
