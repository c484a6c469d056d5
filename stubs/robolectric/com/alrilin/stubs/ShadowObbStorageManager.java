/*
 * Stand-in for the device's OBB mounting, which Robolectric does not have (there mountObb fails and
 * isObbMounted stays false). A Robolectric shadow of StorageManager, named in
 * robolectric.properties: mountObb records the file as mounted at a folder that it creates and
 * tells the listener MOUNTED; isObbMounted and getMountedObbPath answer from that record.
 */
package com.alrilin.stubs;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager
{
	private final Map<String, String> mountedObbs = new HashMap<String, String>();

	@Implementation
	protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener)
	{
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obb/" + new File(rawPath).getName());
		folder.mkdirs();
		mountedObbs.put(rawPath, folder.getAbsolutePath());
		// The listener hears MOUNTED before this returns, and the key is ignored; on a device the
		// state comes later.
		listener.onObbStateChange(rawPath, OnObbStateChangeListener.MOUNTED);
		return true;
	}

	@Implementation
	protected boolean isObbMounted(String rawPath)
	{
		return mountedObbs.containsKey(rawPath);
	}

	@Implementation
	protected String getMountedObbPath(String rawPath)
	{
		return mountedObbs.get(rawPath);
	}
}
