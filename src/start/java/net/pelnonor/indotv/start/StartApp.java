/*
 * Runs the app headless under Robolectric. start() brings up SyncServer on the port it reports and
 * routes the app's HTTP through it as a proxy. It then launches TabMainActivity and selects the
 * menu items named in start.menu one by one, running to its end any service an item starts and
 * opening any screen it starts. The last screen's tabs and list rows are printed, and the screen
 * is drawn to a PNG. The shadows below let the platform's own tab code run, and HostedActivities
 * builds the activities that code asks for.
 */
package net.pelnonor.indotv.start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import net.pelnonor.indotv.stub.SyncServer;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The start: the app in its host, pointed at the server stand-in of stubs/server. Robolectric
 * launches the launcher activity, this chooses the menu items named by -Dstart.menu (ids of
 * menu_main, comma-separated, e.g. sync), prints what the screen shows and saves it as
 * target/screen.png. Tabs run as on a phone: Robolectric's own
 * TabHost and TabActivity stand-ins are replaced by the platform's classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StartApp.PlatformTabHost.class, StartApp.PlatformTabActivity.class,
		StartApp.PlatformActivityGroup.class, StartApp.PlatformTabSpec.class,
		StartApp.HostedActivities.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	// These shadows are declared with no methods and replace Robolectric's defaults, so calls on
	// these classes reach the platform's own code.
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
		/**
		 * Keyed by tab tag, so returning to a tab reuses the activity built the first time.
		 */
		private final Map<String, Activity> mActivities = new HashMap<String, Activity>();
		/**
		 * The tab last started; it is what getCurrentActivity returns, and it is null before any
		 * tab starts.
		 */
		private Activity mCurrent;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			mCurrent = mActivities.get(id);
			if (mCurrent == null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// Taking the activity through create, start and resume puts it in the state of an
				// activity on screen before its window goes into the tab.
				mCurrent = Robolectric.buildActivity(screen, intent).create().start().resume().get();
				mActivities.put(id, mCurrent);
			}
			// The platform tab code puts this window's decor view in the tab's content area.
			return mCurrent.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return mCurrent;
		}
	}

	public static void main(String[] args) {
		// Lets the start run as a plain Java program: failures print their traces, and the exit
		// code is 0 only when the run passed.
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		SyncServer server = new SyncServer(new File("stubs/server/data.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port start returns becomes the proxy port, so the app's plain HTTP requests reach
		// this server whatever host they name.
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		System.out.println("Sync server stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort"));

		// setupActivity takes the launcher through its lifecycle up to visible, which builds the
		// three tabs through HostedActivities.
		TabMainActivity activity = Robolectric.setupActivity(TabMainActivity.class);
		Activity shown = activity;
		// With start.menu unset, the split yields one empty item, which the check below skips;
		// sync,alarms would select two items.
		for (String item : System.getProperty("start.menu", "").split(",")) {
			if (item.trim().length() == 0) {
				continue;
			}
			System.out.println("Menu: " + item.trim());
			// The item is found by its id name in the app's resources. An unknown name gives 0,
			// which matches no menu case.
			activity.onOptionsItemSelected(new RoboMenuItem(
					activity.getResources().getIdentifier(item.trim(), "id", activity.getPackageName())));
			// Each getNextStarted call takes the intent off its queue, so every menu item sees
			// only what it started itself.
			Intent service = shadowOf((Activity) activity).getNextStartedService();
			if (service != null) {
				runService(service);
				printNotifications();
			}
			Intent screen = shadowOf((Activity) activity).getNextStartedActivity();
			if (screen != null) {
				// Only a started screen changes what is shown at the end; an item that only starts
				// a service leaves the previous screen.
				shown = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
						.asSubclass(Activity.class), screen).setup().get();
			}
		}
		show(shown);
		server.stop();
	}

	/** Runs the intent's service on its worker thread to its end, then delivers its broadcasts. */
	public static void runService(Intent intent) throws ClassNotFoundException, InterruptedException {
		ServiceController<? extends Service> controller = Robolectric.buildService(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
				.create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 60000;
		// Polls every 20 ms until the service has called stopSelf or 60 seconds have passed, and
		// carries on in either case.
		while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		controller.destroy();
		// Idling the main looper runs whatever the service posted to it while it worked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printNotifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Lists every notification currently posted, so ones from earlier menu items are printed
		// again.
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
					+ ": " + notification.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	private static void show(Activity activity) throws Exception {
		if (activity instanceof TabActivity) {
			// For the tab screen, it prints each tab's label from the indicator's title view, then
			// reports the tab shown now in its place.
			TabWidget tabs = ((TabActivity) activity).getTabHost().getTabWidget();
			StringBuilder labels = new StringBuilder("Tabs:");
			for (int i = 0; i < tabs.getTabCount(); i++) {
				labels.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append("]");
			}
			System.out.println(labels);
			// getCurrentActivity comes from HostedActivities, so this is the tab started last.
			activity = ((TabActivity) activity).getCurrentActivity();
		}
		System.out.println("Showing: " + activity.getClass().getSimpleName());
		printLists(activity.getWindow().getDecorView());

		View root = activity.getWindow().getDecorView().getRootView();
		// The tree is measured and laid out at exactly 480 by 800 and drawn into a bitmap of the
		// same size, so the saved picture always has that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// The path is relative to the working directory, and the target folder must already exist
		// or the write throws.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	// Walks the tree depth first and prints the rows of every ListView, each row built fresh by
	// its adapter. A ListView's own children are not visited.
	private static void printLists(View view) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println("  -" + texts(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printLists(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The texts a list row shows, each after a space. */
	private static String texts(View view) {
		// Hidden or gone views add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		} else if (view instanceof TextView) {
			return " " + ((TextView) view).getText();
		}
		StringBuilder texts = new StringBuilder();
		// Texts come in child order; a view that is neither a text view nor a group adds nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
