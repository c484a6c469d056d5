/*
 * Supplies Activity helpers: resource lookup by name through reflection on the app's R class, one
 * background HTTP download at a time that writes to a file, call-site logging, a height-limited
 * on-screen log, and hiding system bars by API level. The static fileDownloadTask acts as the
 * download guard: downloadFile sets it on the UI thread and onPostExecute clears it. Outcomes
 * reach callers only through the shared static listener. Log text is rebuilt under the activity's
 * lock and handed to the TextView by at most one pending UI-thread runnable.
 */
package com.alrilin.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
	ActivityBase implements various non-game-specific utility functions
	and subclasses for standalone usage or instancing.
*/
abstract public class ActivityBase extends Activity
{
	/**
	 * Receives whether the download completed and the URL that was requested.
	 */
	public abstract static class OnDownloadResultListener
	{
		public abstract void onResult(boolean result, String url);
	};

	/**
	 * Only the first pair is read: first is the URL, second the target file path. Progress is a
	 * percentage of the reported content length.
	 */
	public static class FileDownloadTask<Result> extends AsyncTask<Pair<String, String>, Float, Result>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Result doInBackground(Pair<String, String>... param)
		{
			try
			{
				URL url = new URL(param[0].first);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				// An existing file is removed first so the target holds only the newly downloaded
				// bytes.
				File targetFile = new File(param[0].second);
				if(targetFile.exists())
				{
					targetFile.delete();
				}

				File parent = targetFile.getParentFile();
				if(parent != null)
					parent.mkdirs();
					
				FileOutputStream fos = new FileOutputStream(targetFile);
				// HttpURLConnection returns -1 here when the server sends no length.
				int size = c.getContentLength();
				Log.d("FileDownload", String.format("sized %d over %s", size, url));

				int total = 0;
				InputStream is = c.getInputStream();
				byte[] buffer = new byte[4096];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, len1);
					total += len1;
					// For example, 8192 of 16384 bytes publishes 50.0.
					publishProgress(100.0f * total / size);
				}
				fos.close();
				is.close();
				c.disconnect();
				// Runs on the background thread, not the UI thread, so listeners must not touch
				// views directly.
				listener.onResult(true, param[0].first);
			} 
			catch (Exception e)
			{
				// Any exception, from a malformed URL to a failed write, reports false with the
				// same URL.
				listener.onResult(false, param[0].first);
				Log.e("FileDownload", e.getMessage());
			}

			// The task result is always null; the listener carries the outcome.
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... progress)
		{
			Log.i("FileDownload", Float.toString(progress[0]) + "% completed");
		}

		@Override
		protected void onPostExecute(Result result)
		{
			// Clearing the guard lets downloadFile accept the next download.
			fileDownloadTask = null;
		}
	};

	/**
	 * Non-null from the moment a download is created until it finishes; downloadFile refuses new
	 * requests meanwhile.
	 */
	static private FileDownloadTask<Integer> fileDownloadTask = null;
	/**
	 * Shared by all downloads and replaced on each scheduled download.
	 */
	static OnDownloadResultListener listener = null;

	/**
	 * Scans the nested classes of pkgName.R for one whose name after '$' equals uClass, so "id"
	 * matches R$id. It then reads the static int field called name. The result is 0 when the
	 * class, the field or reflective access fails.
	 */
	public static int getResIdByName(String pkgName, String uClass, String name)
	{
	    // Return 0 if not found.
	    int resId = 0;
	    // Get resource id.
	    try
	    {
	        // Get resource class.
	        Class<?>[] classes = Class.forName(pkgName + ".R").getClasses();
	        Class<?> desireClass = null;

	        // Loop found resource class.
	        for (int i = 0; i < classes.length; i++)
	        {
	            // If found, then jump out from the loop.
	            if (classes[i].getName().split("\\$")[1].equals(uClass))
	            {
	                desireClass = classes[i];
	                break;
	            }
	        }

	        // If found the resource class.
	        if (desireClass != null)
	        {
	            // Get field object of the resource name.
	            Field field = desireClass.getField(name);
	            // The field is static, so the object argument is ignored.
	            resId = field.getInt(desireClass);
	        }

	        Log.d("getResIdByName()", "R." + uClass + "." + name + " = " + resId);
	    }
	    catch (ClassNotFoundException e)  {  e.printStackTrace();  }
		catch (IllegalArgumentException e)  {  e.printStackTrace();  }
		catch (SecurityException e)  {  e.printStackTrace();  }
		catch (IllegalAccessException e)  { e.printStackTrace();  }
		catch (NoSuchFieldException e)  { e.printStackTrace();  }

	    return resId;
	}

	public int getResIdByName(String uClass, String name)
	{
		return getResIdByName(getPackageName(), uClass, name);
	}

	public <T extends View> T findViewByName(String name)
	{
		// The cast is unchecked; assigning to the wrong view type fails with ClassCastException at
		// the caller.
		return (T)findViewById(getResIdByName("id", name));
	}

	/**
	 * Returns false only while another download is pending. True means the task was queued on the
	 * UI thread, not that the download succeeded.
	 */
	public static boolean downloadFile(final Activity ctx, final String url, final String uFname, final OnDownloadResultListener uListener)
	{
		boolean success = false;

		if(fileDownloadTask != null)
			success = false;
		else
		{
			ctx.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The task is created and executed on the UI thread, as AsyncTask requires.
					fileDownloadTask = new FileDownloadTask<Integer>();

					String link = url;
					if(!url.startsWith("http://") && !url.startsWith("https://"))
						link = "http://" + url;
					
					// A relative name "maps/a.bin" resolves to the external files directory
					// followed by "/maps/a.bin".
					String fname = ctx.getExternalFilesDir(null).getPath() + "/"; 

					// A null name falls back to download.bin under the app's external files
					// directory. Relative names are placed in that same directory, and an
					// absolute name is the target path itself.
					if(uFname == null)
						fname += "download.bin";
					else if(!uFname.startsWith("/"))
						fname += uFname;
					else
						fname = uFname;

					Pair<String, String> pair = autoPair(link, fname);
					// The listener is stored before execute so the background thread reports to
					// this call's listener.
					listener = uListener;
					AsyncTask<Pair<String, String>, Float, Integer> task = fileDownloadTask.execute(pair);
					if(task == null)
						Log.wtf("Download", "task is null");
				}
			});

			success = true;
		}

		return success;
	}

	//////////////////////////////////////////////////////////////////
	//
	//  Debug calls inspection
	//
	public static class Debug
	{
		public static boolean doLog = true;

		public static String getMethodName(int stackDepth)
		{
			// The index counts from the top of the array getStackTrace returns. The frames the
			// runtime adds above the caller decide which depth names which method.
			return Thread.currentThread().getStackTrace()[stackDepth].getMethodName();
		}

		public static void logMethod(Object caller, int sequence)
		{
			String className = caller.getClass().getName();
			// Strips the package, so "a.b.Game" becomes "Game".
			className = className.substring(className.lastIndexOf('.')+1);
			String logMsg = "#" + sequence + " " + className + "." + getMethodName(4) + "() pid=" + android.os.Process.myPid();
			if(doLog)
				Log.v("ShineDebug", logMsg);
		}
	}

	/// Making functions shorter... :-)
	public static <K, V> Pair<K, V> autoPair(K first, V second)
	{
		return new Pair<K, V>(first, second);
	}

	public static boolean isDebuggable(Context context)
	{
		boolean debuggable = false;

	  try
	  {
	      PackageManager pm = context.getPackageManager();
	      ApplicationInfo appinfo = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
	      // True only when the manifest's debuggable flag is set; a failed lookup leaves false.
	      debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	  }
	  catch(Exception e)
	  {
	      e.printStackTrace();
	  }

	  return debuggable;
	}

	//////////////////////////////////////////////////////////////////
	//
	//  Log output
	//
	private static List<String> logLines = new ArrayList<String>();
	private static StringBuilder logStringBuilder = new StringBuilder();
	/**
	 * Latest full log text waiting for the UI thread.
	 */
	private static String logChunk = null;
	/**
	 * Non-null while an update runnable is posted and not yet run.
	 */
	private static Runnable logRunnable  = null;
	
	/**
	 * A null msg clears all lines, an empty msg drops the oldest line, and other text is appended.
	 * The list is kept to the lines that fit the view's height. With height 300 and line height 20
	 * it holds 15 lines, and a 16th removes the oldest.
	 */
	public synchronized void appendLogText(final String msg, final TextView logTextView)
	{
		if(logTextView == null)
			return;

		final int lineHeight = logTextView.getLineHeight();
		// Before layout the height is 0, so every call empties the list.
		final int nMaxLines = (logTextView.getHeight() / lineHeight);

		if(msg == null)
		{
			logLines.clear();
		}
		else
		{
			if(msg.length() > 0) 
				logLines.add(msg);

			// Only one line is removed per call.
			if(logLines.size() > nMaxLines || msg.length() == 0)
			{
				if(logLines.size() > 1)
					logLines.remove(0);
				else if(logLines.size() > 0)
					logLines.clear();
			}
		}

		logStringBuilder.setLength(0);

		int nlines = logLines.size();
		for(int i = 0; i < nlines; i++)
		{
			String line = logLines.get(i);
			if(line.length() != 0)
				logStringBuilder.append(line + (line.endsWith("\n") ? "" : "\n"));
		}

		// While an update is still pending on the UI thread, the new text replaces the pending
		// chunk instead of posting another runnable. The runnable takes the whole chunk and
		// empties it.
		logChunk = logStringBuilder.toString();
		if(logRunnable == null)
		{
			runOnUiThread(logRunnable = new Runnable() 
			{
				public void run() 
				{
					// Uses the same monitor as appendLogText, so taking the chunk and clearing
					// logRunnable cannot interleave with a new append.
					synchronized(ActivityBase.this)
					{
						final String txt = logChunk;
						logChunk = "";
						logTextView.setText(txt);
						logRunnable = null;
					}
				}
			});
		}
	}

	//////////////////////////////////////////////////////////////////
	//
	//  Hide system windows
	//
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void hideSystemUI_HC() 
	{
		// Below Honeycomb nothing changes.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) 
		{
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) 
			{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			else if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) 
			{
				hideSystemUI_ICS();
			}else 
			{
				// KitKat and later use immersive mode.
				hideSystemUI_KK();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void hideSystemUI_ICS()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	//////////////////////////////////////////////////////////////////
	//
	//  KitKat and later: immersive hide of system windows
	//
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void hideSystemUI_KK()
	{
		// Sticky immersive lets a swipe show the bars briefly before they hide again. The layout
		// flags keep the content sized as if the bars were hidden, so it does not jump.
		int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

}
