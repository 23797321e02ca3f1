package net.pelnonor.indotv.start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.pelnonor.indotv.TabMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The start: the app in its host. Robolectric launches the launcher activity, this prints what the
 * screen shows and saves it as target/screen.png. Tabs run as on a phone: Robolectric's own
 * TabHost and TabActivity stand-ins are replaced by the platform's classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StartApp.PlatformTabHost.class, StartApp.PlatformTabActivity.class,
		StartApp.PlatformActivityGroup.class, StartApp.PlatformTabSpec.class,
		StartApp.HostedActivities.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class PlatformActivityGroup extends ShadowActivity {
	}

	/**
	 * Tab contents are the app's activities: each is launched by Robolectric, and its window goes
	 * into the tab, where the platform would embed it.
	 */
	@Implements(LocalActivityManager.class)
	public static class HostedActivities {
		private final Map<String, Activity> mActivities = new HashMap<String, Activity>();
		private Activity mCurrent;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			mCurrent = mActivities.get(id);
			if (mCurrent == null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				mCurrent = Robolectric.buildActivity(screen, intent).create().start().resume().get();
				mActivities.put(id, mCurrent);
			}
			return mCurrent.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return mCurrent;
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		TabMainActivity activity = Robolectric.setupActivity(TabMainActivity.class);
		show(activity);
	}

	private static void show(TabMainActivity activity) throws Exception {
		TabWidget tabs = activity.getTabHost().getTabWidget();
		StringBuilder labels = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append("]");
		}
		System.out.println(labels);
		Activity current = activity.getCurrentActivity();
		System.out.println("Showing: " + current.getClass().getSimpleName());
		printLists(current.getWindow().getDecorView());

		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	private static void printLists(View view) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  - " + list.getAdapter().getItem(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printLists(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
