/*
 * Checks the live-stream table and the stream page activity under Robolectric. The list tests
 * register or leave out two packages: with both present, the buttons start a player or a page, and
 * without them they show a dialog or a toast instead. The page tests read the WebView through its
 * shadow to check the HTML that was loaded, how links are routed and the banner visibility across
 * the lifecycle. The final test covers MRStringUtil.readStream on a character split across reads.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import net.pelnonor.common.util.MRStringUtil;
import net.pelnonor.indotv.ui.TVStreamListActivity;
import net.pelnonor.indotv.ui.TVStreamViewActivity;
import net.pelnonor.indotv.ui.VitamioViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the live streams tab and the stream page. */
public class StreamTest extends AppTestCase {

	@Test
	public void streamListHasARowPerStationAndItsButtonsOpenThePlayerOrPage() {
		// Registering both packages is what lets the first two buttons start something instead of
		// warning.
		installApp("com.adobe.flashplayer", 11115054);
		installApp("io.vov.vitamio", 1);
		TVStreamListActivity activity = Robolectric.setupActivity(TVStreamListActivity.class);
		List<TableRow> rows = stationRows(activity);
		assertEquals(20, rows.size());
		// The table holds 39 children for 20 station rows. The other 19 children are not
		// TableRows, which is why stationRows filters by type.
		assertEquals(39, ((TableLayout) activity.findViewById(R.id.tblTVStation)).getChildCount());
		assertEquals("ANTV", label(rows.get(0)));
		assertEquals("TVRI SPORT", label(rows.get(19)));
		// The shadow reports which drawable resource each button background came from.
		int[] art = new int[3];
		for (int i = 0; i < 3; i++) {
			art[i] = shadowOf(button(rows.get(0), i).getBackground()).getCreatedFromResId();
		}
		assertArrayEquals(new int[] { R.drawable.channel1b, R.drawable.channel2r, R.drawable.channel3r }, art);

		// Button 0 starts the player with the station's stream address, and button 2 opens the
		// stream page with a path under the app's assets.
		button(rows.get(0), 0).performClick();
		Intent video = nextStarted(activity);
		assertEquals(VitamioViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("ANTV", video.getStringExtra("station"));
		assertEquals("rtsp://cdn.mivo.tv/mivotvjkt/antv2", video.getStringExtra("uri"));
		button(rows.get(0), 2).performClick();
		Intent page = nextStarted(activity);
		assertEquals(TVStreamViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("html-land/ac_antv.html", page.getStringExtra("uri"));
	}

	@Test
	public void withoutTheOtherAppsTheStreamButtonsOpenNothing() {
		TVStreamListActivity activity = Robolectric.setupActivity(TVStreamListActivity.class);
		TableRow antv = stationRows(activity).get(0);
		// Without the player package, button 0 shows a dialog. Without Flash, button 1 shows a
		// toast. Neither starts an activity.
		button(antv, 0).performClick();
		assertNull(nextStarted(activity));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		button(antv, 1).performClick();
		assertNull(nextStarted(activity));
		assertEquals("No Flash, can't show channel", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamPageShowsThePortraitPageAndTheBannerUntilTheFirstPause() {
		ActivityController<TVStreamViewActivity> controller = Robolectric.buildActivity(TVStreamViewActivity.class,
				new Intent().putExtra("station", "ANTV").putExtra("uri", "html-land/ac_antv.html")).setup();
		// The expected text is the portrait page even though the extra names an html-land path.
		// The landscape test below expects the landscape page from an html path.
		assertEquals("<html><body><h3>ANTV</h3><p>Live stream, portrait</p></body></html>\n", page(controller.get()));
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.adView).getVisibility());

		// After the first pause the banner is hidden, and it stays hidden in a new activity
		// instance, so this state outlives the instance.
		controller.pause().stop().start();
		assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
		TVStreamViewActivity next = Robolectric.buildActivity(TVStreamViewActivity.class,
				new Intent().putExtra("station", "RCTI").putExtra("uri", "html/po_rcti.html")).setup().get();
		assertEquals(View.GONE, next.findViewById(R.id.adView).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void streamPageInLandscapeShowsTheLandscapePage() {
		TVStreamViewActivity activity = Robolectric.buildActivity(TVStreamViewActivity.class,
				new Intent().putExtra("station", "ANTV").putExtra("uri", "html/antv.html")).setup().get();
		assertEquals("<html><body><h3>ANTV</h3><p>Live stream, landscape</p></body></html>\n", page(activity));
	}

	@Test
	public void feedbackMenuOpensAMailToTheFeedbackAddress() {
		TVStreamViewActivity activity = Robolectric.buildActivity(TVStreamViewActivity.class,
				new Intent().putExtra("station", "ANTV").putExtra("uri", "html/antv.html")).setup().get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.send_feedback));
		// The mail intent sits inside a chooser, and its subject and body are checked through the
		// wrapped intent's extras.
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("[IndoTV] 1.0  Feedback! ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App name : IndoTV\n"));
	}

	@Test
	public void streamPageKeepsItsOwnPagesAndOpensOtherSitesInTheBrowser() {
		TVStreamViewActivity activity = Robolectric.buildActivity(TVStreamViewActivity.class,
				new Intent().putExtra("station", "ANTV").putExtra("uri", "html/antv.html")).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// A page under the app's assets loads in the same WebView and starts no activity. Any
		// other address starts ACTION_VIEW and leaves the last loaded URL unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/tvone.html");
		assertEquals("file:///android_asset/html/tvone.html", shadowOf(web).getLastLoadedUrl());
		assertNull(nextStarted(activity));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/live");
		Intent browser = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/live", browser.getDataString());
		assertEquals("file:///android_asset/html/tvone.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pageTextIsDecodedWholeWhereACharacterFallsAcrossTwoReads() throws Exception {
		// There are 1023 one-byte characters, then é, which takes two bytes in UTF-8. Those two
		// bytes are bytes 1024 and 1025, so a read that stops at 1024 bytes splits the character,
		// and it must still be decoded whole.
		String text = new String(new char[1023]).replace('\0', 'a') + "\u00e9";
		assertEquals(text, MRStringUtil.readStream(new ByteArrayInputStream(text.getBytes("UTF-8"))));
	}

	private static String page(TVStreamViewActivity activity) {
		// Returns the data passed to the last loadDataWithBaseURL call, not the text of a URL
		// load.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	private static List<TableRow> stationRows(TVStreamListActivity activity) {
		TableLayout table = (TableLayout) activity.findViewById(R.id.tblTVStation);
		List<TableRow> rows = new ArrayList<TableRow>();
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof TableRow) {
				rows.add((TableRow) table.getChildAt(i));
			}
		}
		return rows;
	}

	private static String label(TableRow row) {
		return String.valueOf(((TextView) row.findViewById(R.id.txtStationName)).getText());
	}

	private static Button button(TableRow row, int index) {
		// Buttons are addressed by their position in the row's button strip.
		return (Button) ((LinearLayout) row.findViewById(R.id.llChannelButtons)).getChildAt(index);
	}
}
