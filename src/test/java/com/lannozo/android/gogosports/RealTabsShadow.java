/*
 * Lets the framework's own TabActivity, TabHost and TabSpec code run under Robolectric. Each
 * shadowed method forwards through a reflector marked @Direct, which calls the real method instead
 * of Robolectric's replacement and so does not loop back into these shadows. Manager stands in for
 * LocalActivityManager, which TabHost asks to start a tab's activity before showing that
 * activity's window. Manager builds each tab with an ActivityController and passes the host's
 * resume, pause, stop and destroy on to the tabs.
 */
package com.lannozo.android.gogosports;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Robolectric replaces TabActivity's tab host with an empty one that starts no tab; the main
 * screen's tabs are activities, so these shadows let Android's own TabActivity and TabHost run.
 */
public final class RealTabsShadow {
	/**
	 * Only a holder for the nested shadows.
	 */
	private RealTabsShadow() { }

	@Implements(TabActivity.class)
	public static class Activity extends ShadowTabActivity {
		/**
		 * The shadowed activity itself, injected by Robolectric, on which the real methods run.
		 */
		@RealObject private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, real).getTabWidget();
		}
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowTabHost {
		@RealObject private TabHost real;

		@Implementation
		protected TabHost.TabSpec newTabSpec(String tag) {
			return reflector(TabHostReflector.class, real).newTabSpec(tag);
		}

		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			reflector(TabHostReflector.class, real).addTab(spec);
		}

		@Implementation
		protected void setCurrentTab(int index) {
			reflector(TabHostReflector.class, real).setCurrentTab(index);
		}

		@Implementation
		protected void setCurrentTabByTag(String tag) {
			reflector(TabHostReflector.class, real).setCurrentTabByTag(tag);
		}

		@Implementation
		protected int getCurrentTab() {
			return reflector(TabHostReflector.class, real).getCurrentTab();
		}

		@Implementation
		protected String getCurrentTabTag() {
			return reflector(TabHostReflector.class, real).getCurrentTabTag();
		}

		@Implementation
		protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
			reflector(TabHostReflector.class, real).setOnTabChangedListener(listener);
		}

		@Implementation
		protected View getCurrentView() {
			return reflector(TabHostReflector.class, real).getCurrentView();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabHostReflector.class, real).getTabWidget();
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec extends ShadowTabHost.ShadowTabSpec {
		@RealObject private TabHost.TabSpec real;

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label) {
			return reflector(TabSpecReflector.class, real).setIndicator(label);
		}

		@Implementation
		protected TabHost.TabSpec setContent(Intent intent) {
			return reflector(TabSpecReflector.class, real).setContent(intent);
		}

		@Implementation
		protected String getTag() {
			return reflector(TabSpecReflector.class, real).getTag();
		}
	}

	@ForType(TabHost.TabSpec.class)
	interface TabSpecReflector {
		@Direct TabHost.TabSpec setIndicator(CharSequence label);
		@Direct TabHost.TabSpec setContent(Intent intent);
		@Direct String getTag();
	}

	/**
	 * A tab's activity is started with its tab host; the tab shown is resumed as the one shown
	 * before is paused, and with the host; all are stopped and destroyed with the host; and each
	 * window's views go into the tab, as Android's LocalActivityManager does.
	 */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * One controller per tab id, kept in creation order, which is also the order in which stop
		 * and destroy reach them.
		 */
		private final Map<String, ActivityController<?>> mTabs = new LinkedHashMap<String, ActivityController<?>>();
		/**
		 * The tab whose window was handed out last; mResumed records whether the host is currently
		 * resumed.
		 */
		private ActivityController<?> mShown;
		private boolean mResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// A tab seen before reuses its controller, so switching back keeps its state. A new
			// tab is created, started and post-created from the intent's component class, and this
			// fails if that class is missing or is not an Activity.
			ActivityController<?> tab = mTabs.get(id);
			if (tab == null) {
				try {
					tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(android.app.Activity.class), intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				mTabs.put(id, tab);
			}
			// Switching tabs while the host runs pauses the old tab and resumes the new one. While
			// the host is paused, the tab is only recorded, and dispatchResume resumes it later.
			if (tab != mShown && mResumed) {
				if (mShown != null) mShown.pause();
				tab.resume();
			}
			mShown = tab;
			return tab.get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			mResumed = true;
			// A tab that is finishing is not resumed again.
			if (mShown != null && !mShown.get().isFinishing()) mShown.resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			mResumed = false;
			if (mShown != null) mShown.pause();
		}

		@Implementation
		protected void dispatchStop() {
			// Every tab is stopped, not just the one shown.
			for (ActivityController<?> tab : mTabs.values()) tab.stop();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<?> tab : mTabs.values()) tab.destroy();
			// Clearing the map means a later startActivity builds the tab afresh.
			mTabs.clear();
			mShown = null;
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct TabHost getTabHost();
		@Direct TabWidget getTabWidget();
	}

	@ForType(TabHost.class)
	interface TabHostReflector {
		@Direct TabHost.TabSpec newTabSpec(String tag);
		@Direct void addTab(TabHost.TabSpec spec);
		@Direct void setCurrentTab(int index);
		@Direct void setCurrentTabByTag(String tag);
		@Direct int getCurrentTab();
		@Direct String getCurrentTabTag();
		@Direct void setOnTabChangedListener(TabHost.OnTabChangeListener listener);
		@Direct View getCurrentView();
		@Direct TabWidget getTabWidget();
	}
}
