package com.telronor.smart.calories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TabHost;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of running the app under Robolectric: what Android and the device give the app
 * and Robolectric does not. A new process (fresh static state), the manifest's provider created
 * before the first activity, free storage, and the store's billing service bound to the stand-in.
 */
final class Host {
	static final Intent STORE_BIND = new Intent("com.android.vending.billing.MarketBillingService.BIND")
			.setPackage("com.android.vending");

	static void prepare() {
		prepare(50000);
	}

	/** freeBlocks are 4 KiB blocks free on the device's storage. */
	static void prepare(int freeBlocks) {
		freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(app.getDatabasePath("smartcalories"), 100000, freeBlocks, freeBlocks);
		StandInBillingService.reset();
		StandInBillingService store = Robolectric.setupService(StandInBillingService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(STORE_BIND,
				new ComponentName("com.android.vending", StandInBillingService.class.getName()), store.onBind(STORE_BIND));
		Robolectric.setupContentProvider(SuggestionProvider.class, SuggestionProvider.AUTHORITY);
	}

	/** The static state that a new process of the app starts with. */
	static void freshProcess() {
		AppDatabase.dbVersion = 0;
		AppDatabase.lowMemory = false;
		AppDatabase.database = null;
		AppDatabase.dbHelper = null;
		AppDatabase.dbSwitcher = null;
		TasksActivity.selectedDate = 0L;
		TasksActivity.currentPeriod = -1;
		TasksActivity.currentGraph = -2;
		TasksActivity.purchaseMode = TasksActivity.MODE_TRY;
		AnalyticsHub.delegate = null;
		BillingService.marketService = null;
		BillingService.pendingRequests.clear();
		BillingService.requestCallbacks.clear();
	}

	/** Starts the launcher and waits for UpdateTask; returns the intent it started, or null. */
	static Intent start() {
		return shadowOf((Activity) runStart()).getNextStartedActivity();
	}

	/** Starts the launcher and returns it once UpdateTask has finished. */
	static StartActivity runStart() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		for (int i = 0; i < 600 && start.task.getStatus() != AsyncTask.Status.FINISHED; i++)
			idle(50);
		shadowOf(Looper.getMainLooper()).idle();
		return start;
	}

	/** Opens the diary with the intent UpdateTask started, and waits until its list is filled. */
	static TasksActivity openDiary(Intent intent) {
		TasksActivity diary = Robolectric.buildActivity(TasksActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && diary.expandableList.getExpandableListAdapter() == null; i++)
			idle(20);
		return diary;
	}

	/** Lets background work (AsyncTasks, threads) run, then the main looper. */
	static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The device's display surface: a SurfaceView whose holder hands out a canvas on a bitmap, so
	 * that a drawing thread draws real frames. The last posted frame is kept.
	 */
	@Implements(SurfaceView.class)
	public static class BitmapSurface extends ShadowSurfaceView {
		@RealObject SurfaceView view;
		final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		class Holder extends FakeSurfaceHolder {
			Bitmap drawing;
			volatile Bitmap posted;

			@Override
			public Canvas lockCanvas(Rect dirty) {
				drawing = Bitmap.createBitmap(view.getWidth() > 0 ? view.getWidth() : 480,
						view.getHeight() > 0 ? view.getHeight() : 320, Bitmap.Config.ARGB_8888);
				return new Canvas(drawing);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posted = drawing;
			}
		}
	}

	/** A device's TabActivity and TabHost: Robolectric's own keep the tabs out of the TabWidget. */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabActivity.class)
	public static class DeviceTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}
}
