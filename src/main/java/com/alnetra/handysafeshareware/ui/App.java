/*
 * Application object that, on start, gives the trial module the app's private files directory and
 * listens for SD card mount and unmount broadcasts. Each broadcast is passed to every observer
 * that is still reachable as true for mounted or false for unmounted. Screens reach the one
 * instance through getInstance and register or unregister themselves on it.
 */
package com.alnetra.handysafeshareware.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alnetra.drm.DrmModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Sets the trial module's path and tells the registered observers when the SD card is mounted or
 * unmounted. The observers are held weakly, and a screen unregisters its own when it is destroyed.
 */
public class App extends Application {

	public interface SdCardMountObserver {
		void onMountStateChanged(boolean aIsMounted);
	}

	private final ArrayList<WeakReference<SdCardMountObserver>> mObservers =
		new ArrayList<WeakReference<SdCardMountObserver>>();

	private final BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			// Only the two actions in the filter arrive, so anything other than mounted counts as
			// unmounted.
			boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(aIntent.getAction());
			for (WeakReference<SdCardMountObserver> ref : mObservers) {
				SdCardMountObserver observer = ref.get();
				if (observer != null) {
					observer.onMountStateChanged(mounted);
				}
			}
		}
	};

	public static App getInstance(Context aContext) {
		return (App) aContext.getApplicationContext();
	}

	public void registerSdCardMountObserver(SdCardMountObserver aObserver) {
		mObservers.add(new WeakReference<SdCardMountObserver>(aObserver));
	}

	public void unregisterSdCardMountObserver(SdCardMountObserver aObserver) {
		// Walks backwards so that removing an entry does not skip the one after it, and every
		// entry holding this observer is removed.
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			if (mObservers.get(i).get() == aObserver)
				mObservers.remove(i);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so the path is set before
		// LoginActivity runs the trial check.
		DrmModel.SetPath(getFilesDir().getPath());
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry the volume as a file: URI, and a filter without this scheme would
		// match none of them.
		filter.addDataScheme("file");
		registerReceiver(mMountReceiver, filter);
	}

}
