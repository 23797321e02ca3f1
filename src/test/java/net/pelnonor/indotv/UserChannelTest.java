/*
 * Drives the user channel screens over the channel data synced before each test. The channel list
 * opens content and info pages, and each content row opens the player its type calls for. The
 * Flash and Vitamio rows open nothing without those apps, and each player shows its stream.
 * Channel ids come from mDb by stored name, activities are built from the intents the app itself
 * sent, and work done in the background is awaited with waitUntil rather than assumed done.
 */
package net.pelnonor.indotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import net.pelnonor.indotv.db.SingletonDB;
import net.pelnonor.indotv.ui.FlashViewActivity;
import net.pelnonor.indotv.ui.JasaMargaPlayerActivity;
import net.pelnonor.indotv.ui.ShareActivity;
import net.pelnonor.indotv.ui.UserChannelActivity;
import net.pelnonor.indotv.ui.UserChannelInfoActivity;
import net.pelnonor.indotv.ui.UserContentActivity;
import net.pelnonor.indotv.ui.UserContentLinkActivity;
import net.pelnonor.indotv.ui.VideoViewActivity;
import net.pelnonor.indotv.ui.VitamioViewActivity;
import net.pelnonor.indotv.ui.YoutubeVideoView;
import net.pelnonor.indotv.util.ImageStoreUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 13, 14 and 15 and the video players, on user channels synced from the server stand-in. */
public class UserChannelTest extends AppTestCase {

	/**
	 * Database holding the synced channels, used to look up channel ids by stored name.
	 */
	private SingletonDB mDb;

	@Before
	public void setUp() throws Exception {
		mDb = syncedFromStandIn();
	}

	@Test
	public void userChannelRowsOpenTheirContentsAndInfo() {
		UserChannelActivity activity = Robolectric.setupActivity(UserChannelActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.userChannelList);
		assertEquals(Arrays.asList("Jasa Marga", "IndoTV Movies"), rows(list));
		// Index 1 is "IndoTV Movies", stored as "movies"; the row comes straight from the adapter,
		// so its buttons run their click handlers without the list being shown.
		View row = list.getAdapter().getView(1, null, list);
		long movies = mDb.getUserChannelDBAdapter().getByName("movies").getId();

		row.findViewById(R.id.btnContent).performClick();
		Intent contents = nextStarted(activity);
		assertEquals(UserContentActivity.class.getName(), contents.getComponent().getClassName());
		// The default of -1 makes a missing or wrongly named extra fail instead of passing as
		// zero.
		assertEquals(movies, contents.getLongExtra("userChannelId", -1));
		row.findViewById(R.id.btnInfo).performClick();
		Intent info = nextStarted(activity);
		assertEquals(UserChannelInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(movies, info.getLongExtra("userChannelId", -1));
	}

	@Test
	public void channelInfoDownloadsTheImageOnceAndThenReadsTheStoredOne() throws Exception {
		// Only the extra is set, because buildActivity supplies the component.
		Intent intent = new Intent().putExtra("userChannelId", mDb.getUserChannelDBAdapter().getByName("movies").getId());
		UserChannelInfoActivity info = Robolectric.buildActivity(UserChannelInfoActivity.class, intent).setup().get();
		assertEquals("IndoTV Movies", text(info.findViewById(R.id.txtChannelDisplayName)));
		assertEquals("Trailers and premieres", text(info.findViewById(R.id.txtChannelSubDisplayName)));
		assertEquals("Trailers of the films coming to Indonesian cinemas.", text(info.findViewById(R.id.txtChannelDescription)));
		// The poster is fetched in the background and stored under the channel's image name, so
		// polling for it avoids depending on timing.
		waitUntil(() -> ImageStoreUtil.getImage(info, "movie poster.png") != null);
		ImageView box = (ImageView) info.findViewById(R.id.imgInfo);
		assertEquals(160, box.getDrawable().getIntrinsicWidth());
		// the poster is 4:3, the placeholder 16:9: the box takes the poster's shape at once
		assertEquals(box.getLayoutParams().width * 3 / 4, box.getLayoutParams().height);

		// a server beside no images: the second opening must not need it
		startServer(dataWith());
		UserChannelInfoActivity again = Robolectric.buildActivity(UserChannelInfoActivity.class, intent).setup().get();
		Drawable image = ((ImageView) again.findViewById(R.id.imgInfo)).getDrawable();
		// This is read without waiting, so the stored poster must already be set when setup ends
		// rather than being fetched again.
		assertEquals(160, image.getIntrinsicWidth());
	}

	@Test
	public void contentsOpenThePlayerOfTheirType() {
		// Both apps are made to look installed, Flash with version code 11115054 and Vitamio with
		// 1. A later test shows that Flash code 10300 brings an out-of-date warning, and that
		// without either app these rows open nothing.
		installApp("com.adobe.flashplayer", 11115054);
		installApp("io.vov.vitamio", 1);
		UserContentActivity movies = contents("movies");
		ListView list = (ListView) movies.findViewById(R.id.userContentList);
		// Row 0 is a YouTube clip, row 1 a Flash item with two links, and row 2 a live stream for
		// Vitamio, as the clicks below show.
		assertEquals(Arrays.asList("Laskar Pelangi trailer", "Premiere night", "Cinema live"), rows(list));

		click(list, 0);
		Intent youtube = nextStarted(movies);
		assertEquals(YoutubeVideoView.class.getName(), youtube.getComponent().getClassName());
		// The player is built from the very intent the row sent, so the check covers both sides:
		// the stored video id becomes an embed URL loaded into the web view.
		YoutubeVideoView player = Robolectric.buildActivity(YoutubeVideoView.class, youtube).setup().get();
		assertEquals("http://www.youtube.com/embed/Zx3LqP7aT5k",
				shadowOf((WebView) player.findViewById(R.id.ytVideo)).getLastLoadedUrl());

		click(list, 1);
		Intent links = nextStarted(movies);
		assertEquals(UserContentLinkActivity.class.getName(), links.getComponent().getClassName());
		UserContentLinkActivity linkList = Robolectric.buildActivity(UserContentLinkActivity.class, links).setup().get();
		ListView linkRows = (ListView) linkList.findViewById(R.id.userContentList);
		assertEquals(Arrays.asList("http://www.media-server.example/flash/premiere1.swf",
				"http://www.media-server.example/flash/premiere2.swf"), rows(linkRows));
		// Picking the second link sends that link's URL together with the content's own name,
		// which the Flash page uses as its title.
		click(linkRows, 1);
		Intent flash = nextStarted(linkList);
		assertEquals(FlashViewActivity.class.getName(), flash.getComponent().getClassName());
		assertEquals("http://www.media-server.example/flash/premiere2.swf", flash.getStringExtra("url"));
		assertEquals("Premiere night", flash.getStringExtra("name"));

		click(list, 2);
		Intent vitamio = nextStarted(movies);
		assertEquals(VitamioViewActivity.class.getName(), vitamio.getComponent().getClassName());
		assertEquals("rtsp://www.media-server.example/live/cinema", vitamio.getStringExtra("uri"));

		UserContentActivity jasamarga = contents("jasamarga");
		list = (ListView) jasamarga.findViewById(R.id.userContentList);
		// The first Jasa Marga content sends the channel name and label rather than a URL, and the
		// player asks the server for the stream itself. The second content is an HLS playlist sent
		// as a plain uri.
		click(list, 0);
		Intent hls3gp = nextStarted(jasamarga);
		assertEquals(JasaMargaPlayerActivity.class.getName(), hls3gp.getComponent().getClassName());
		assertEquals("jasamarga", hls3gp.getStringExtra("userChannel"));
		assertEquals("Cawang", hls3gp.getStringExtra("label"));
		click(list, 1);
		Intent hls = nextStarted(jasamarga);
		assertEquals(VideoViewActivity.class.getName(), hls.getComponent().getClassName());
		assertEquals("http://www.media-server.example/live/semanggi.m3u8", hls.getStringExtra("uri"));
	}

	@Test
	public void withoutTheOtherAppsTheCheckersRefuseAndNothingOpens() {
		UserContentActivity movies = contents("movies");
		ListView list = (ListView) movies.findViewById(R.id.userContentList);
		click(list, 1);
		// Without the apps, the Flash and Vitamio rows start nothing and show a dialog instead.
		assertNull(nextStarted(movies));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first dialog is dismissed so that the second check needs a new dialog showing, not
		// the old one.
		ShadowDialog.getLatestDialog().dismiss();
		click(list, 2);
		assertNull(nextStarted(movies));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void flashInstallsKeepOneDownloadReceiverAndAnOldFlashIsWarnedOf() {
		UserContentActivity movies = contents("movies");
		ListView list = (ListView) movies.findViewById(R.id.userContentList);
		// Accepting the install offer twice must still leave a single receiver for finished
		// downloads. Idling the main looper lets each click's posted work finish before the next
		// click.
		for (int i = 0; i < 2; i++) {
			click(list, 1);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The count is 1, where 2 would mean each accepted offer registered its own receiver.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count());

		// An older Flash is accepted: the link list still opens, but a warning dialog is shown
		// over it.
		installApp("com.adobe.flashplayer", 10300);
		click(list, 1);
		assertEquals(UserContentLinkActivity.class.getName(), nextStarted(movies).getComponent().getClassName());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Your Adobe Flash player is out of date, known working version is : 11.1.115.54",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void flashPageIsBuiltFromTheTemplatesAndAReleaseDateTagSetsAReminder() {
		// The page is built from extras alone, and an empty tags string keeps the tags row hidden.
		FlashViewActivity page = Robolectric.buildActivity(FlashViewActivity.class, new Intent()
				.putExtra("url", "http://www.media-server.example/flash/premiere1.swf").putExtra("name", "Premiere night")
				.putExtra("tags", "").putExtra("type", "FLASH_VIDEO")).setup().get();
		// The HTML is read from the last loadDataWithBaseURL call, because the page is filled from
		// templates rather than loaded by URL.
		String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>Premiere night</h3>"));
		assertTrue(html, html.contains("<embed type=\"application/x-shockwave-flash\" width=\"100%\" height=\"60%\" "
				+ "src=\"http://www.media-server.example/flash/premiere1.swf\" allowfullscreen=\"true\" />"));
		assertEquals(View.GONE, page.findViewById(R.id.llTags).getVisibility());

		// For type YOUTUBE the url extra is only a video id, and the page starts a view intent for
		// the watch URL made from it.
		FlashViewActivity trailer = Robolectric.buildActivity(FlashViewActivity.class, new Intent()
				.putExtra("url", "Zx3LqP7aT5k").putExtra("name", "Laskar Pelangi trailer")
				.putExtra("tags", "Release Date: 24-12-2026").putExtra("type", "YOUTUBE")).setup().get();
		assertEquals("http://www.youtube.com/watch?v=Zx3LqP7aT5k", nextStarted(trailer).getDataString());
		assertEquals(View.VISIBLE, trailer.findViewById(R.id.llTags).getVisibility());
		// The tag "Release Date: 24-12-2026" is shown as "Release Date : 24-12-2026". Its button
		// sends the date part "24-12-2026" and the content name to ShareActivity with type 2.
		assertEquals("Release Date : 24-12-2026", text(trailer.findViewById(R.id.txtTagsLabel)));
		trailer.findViewById(R.id.btnTags).performClick();
		Intent share = nextStarted(trailer);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("type", -1));
		assertEquals("24-12-2026", share.getStringExtra("date"));
		assertEquals("Laskar Pelangi trailer", share.getStringExtra("title"));

		// A tag with a key other than the release date leaves the tags row hidden, even with no
		// name extra.
		FlashViewActivity other = Robolectric.buildActivity(FlashViewActivity.class, new Intent()
				.putExtra("url", "Zx3LqP7aT5k").putExtra("tags", "Director: Riri Riza").putExtra("type", "YOUTUBE"))
				.setup().get();
		assertEquals(View.GONE, other.findViewById(R.id.llTags).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void flashPageInLandscapeTakesTheLandscapeTemplate() {
		// With the land qualifier the page takes the other template, whose embed is 85% high
		// rather than the 60% seen in portrait.
		FlashViewActivity page = Robolectric.buildActivity(FlashViewActivity.class, new Intent()
				.putExtra("url", "a.swf").putExtra("name", "Premiere night").putExtra("type", "FLASH_VIDEO")).setup().get();
		String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("height=\"85%\" src=\"a.swf\""));
	}

	@Test
	public void jasaMargaPlaysTheServerUrlAndAsksAgainAfterThreeMinutes() throws Exception {
		// The data file is kept so it can be edited mid-test. The server reads it again on every
		// request, so an edit changes its next answer.
		File data = dataWith();
		startServer(data);
		JasaMargaPlayerActivity player = Robolectric.buildActivity(JasaMargaPlayerActivity.class, new Intent()
				.putExtra("userChannel", "jasamarga").putExtra("label", "Cawang")).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.rstpVideoView);
		// The stream URL arrives from the server in the background, so this waits until the view
		// has one.
		waitUntil(() -> shadowOf(video).getVideoURIString() != null);
		assertEquals("http://www.media-server.example/live/cawang.3gp", shadowOf(video).getVideoURIString());
		assertEquals("Cawang", text(player.findViewById(R.id.txtStationName)));

		String changed = new String(Files.readAllBytes(data.toPath()), "UTF-8").replace("cawang.3gp", "cawang-2.3gp");
		Files.write(data.toPath(), changed.getBytes("UTF-8"));
		// Three minutes of main-looper time pass, the point at which the player asks the server
		// again. The new URL is only expected after the old stream is reported finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		String played = "http://www.media-server.example/live/cawang.3gp";
		// The old URL gets a 60000 ms duration and no preparation delay, so this MediaPlayer can
		// be prepared and handed to the view's completion listener as the finished stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer finished = new MediaPlayer();
		finished.setDataSource(played);
		finished.prepare();
		shadowOf(video).getOnCompletionListener().onCompletion(finished);
		waitUntil(() -> shadowOf(video).getVideoURIString().endsWith("cawang-2.3gp"));
		assertEquals("http://www.media-server.example/live/cawang-2.3gp", shadowOf(video).getVideoURIString());
		// one buffering check a second, also after the new stream started
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(10, ShadowLog.getLogsForTag("JasaMargaPlayerActivity").stream()
				.filter(log -> log.msg.startsWith("Current position")).count());
	}

	@Test
	public void videoPlayersPlayTheUriShowTheStallAndResizeFromTheMenu() {
		for (Class<? extends Activity> playerClass : Arrays.asList(VideoViewActivity.class, VitamioViewActivity.class)) {
			Activity player = Robolectric.buildActivity(playerClass, new Intent().putExtra("station", "Semanggi")
					.putExtra("uri", "http://www.media-server.example/live/semanggi.m3u8")).setup().get();
			// Both players share their other view ids; only the video view's id depends on the
			// class.
			VideoView video = (VideoView) player.findViewById(playerClass == VitamioViewActivity.class
					? R.id.vitamioView : R.id.rstpVideoView);
			assertEquals("http://www.media-server.example/live/semanggi.m3u8", shadowOf(video).getVideoURIString());
			assertEquals("Semanggi", text(player.findViewById(R.id.txtStationName)));
			// The message shows before any playback. After seekTo(4000), one idled second sees the
			// position move and hides it, and a second idled second with the position unchanged
			// shows it again.
			assertEquals(View.VISIBLE, player.findViewById(R.id.txtVideoMessage).getVisibility());
			video.seekTo(4000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.GONE, player.findViewById(R.id.txtVideoMessage).getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.VISIBLE, player.findViewById(R.id.txtVideoMessage).getVisibility());

			// Heights come from the screen width: a 320 pixel width gives 320*9/16 = 180 for 16:9
			// and 320*3/4 = 240 for 4:3.
			int width = player.getResources().getDisplayMetrics().widthPixels;
			player.onOptionsItemSelected(new RoboMenuItem(R.id.mItem_169));
			assertEquals(width * 9 / 16, video.getLayoutParams().height);
			player.onOptionsItemSelected(new RoboMenuItem(R.id.mItem_43));
			assertEquals(width * 3 / 4, video.getLayoutParams().height);
			player.onOptionsItemSelected(new RoboMenuItem(R.id.mItem_original));
			assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, video.getLayoutParams().height);
			player.onOptionsItemSelected(new RoboMenuItem(R.id.mItem_maximum));
			assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
		}
	}

	/**
	 * Opens the content list for a channel found by its stored name, such as "movies", not by its
	 * display name.
	 */
	private UserContentActivity contents(String channel) {
		return Robolectric.buildActivity(UserContentActivity.class, new Intent()
				.putExtra("userChannelId", mDb.getUserChannelDBAdapter().getByName(channel).getId())).setup().get();
	}
}
