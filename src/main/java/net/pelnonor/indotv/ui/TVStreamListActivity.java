/*
 * Builds a scrollable table of TV stations in which each row shows a station label and one button
 * per stream source, and a tap on a button opens the viewer that matches that stream's type.
 * getStreamList supplies the StreamItems groups. populate walks them, putting a divider between
 * rows. createChannelView builds each row and attaches a ChannelViewListener to every button. On
 * click, the listener consults the FlashChecker or VitamioChecker created in onCreate, then starts
 * TVStreamViewActivity, VideoViewActivity or VitamioViewActivity with "station" and "uri" extras.
 */
package net.pelnonor.indotv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pelnonor.common.util.FlashChecker;
import net.pelnonor.indotv.R;
import net.pelnonor.indotv.model.StreamItem;
import net.pelnonor.indotv.model.StreamItem.Type;
import net.pelnonor.indotv.model.StreamItems;
import net.pelnonor.indotv.util.VitamioChecker;

public class TVStreamListActivity extends Activity {

	private static final String TAG = "TV Stream Activity";
	/**
	 * Dialog id that onCreateDialog matches to build the notice about the Android 3.0 requirement.
	 */
	private static final int DIALOG_HLS_NOTIFICATION = 0;

	/**
	 * Read by ChannelViewListener on every Flash-type click; a false check blocks the launch and
	 * shows a toast instead.
	 */
	private FlashChecker mFlashChecker;
	/**
	 * Read by playVitamio; when its check returns false, no activity is started.
	 */
	private VitamioChecker mVitamioChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_stream_list);

		// Rows and listeners are created before the checkers exist, which works because the
		// listeners only read the checker fields on a click, after onCreate has returned.
		populate();

		mFlashChecker = new FlashChecker(this);
		mVitamioChecker = new VitamioChecker(this);
	}

	/**
	 * create station list
	 * 
	 * @return
	 */
	private List<StreamItems> getStreamList() {
		// The order of the add calls is the order of the rows on screen, and the order of addItem
		// calls within a group is the left-to-right order of that row's buttons.
		ArrayList<StreamItems> streamList = new ArrayList<StreamItems>();

		// built but not added to the list
		StreamItems alifTv = new StreamItems("Alif TV");
		// Flash items are asset paths under html/ or html-land/, which TVStreamViewActivity swaps
		// to match the screen orientation; VITAMIO items are network stream URIs.
		alifTv.addItem(new StreamItem("html/dk_aliftv.html", Type.FLASH_VIDEO));

		StreamItems antv = new StreamItems("ANTV");
		antv.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/antv2",
				Type.VITAMIO_VIDEO));
		antv.addItem(new StreamItem("html/antv.html", Type.FLASH_VIDEO));
		antv.addItem(new StreamItem("html-land/ac_antv.html", Type.FLASH_VIDEO));
		streamList.add(antv);

		StreamItems beritaSatu = new StreamItems("Berita Satu");
		beritaSatu.addItem(new StreamItem("html-land/ac_berita1.html",
				Type.FLASH_VIDEO));
		streamList.add(beritaSatu);

		StreamItems globalTv = new StreamItems("GLOBAL TV");
		globalTv.addItem(new StreamItem(
				"rtsp://edge.okeinfo.net/live/mnc_myu_new2.stream",
				Type.VITAMIO_VIDEO));
		globalTv.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/globaltv2",
				Type.VITAMIO_VIDEO));
		globalTv.addItem(new StreamItem("html-land/ac_globaltv.html",
				Type.FLASH_VIDEO));
		streamList.add(globalTv);

		StreamItems indosiar = new StreamItems("Indosiar");
		indosiar.addItem(new StreamItem(
				"rtsp://202.58.124.200:1935/indolive/indolive_256",
				Type.VITAMIO_VIDEO));
		indosiar.addItem(new StreamItem(
				"rtsp://cdn.mivo.tv/mivotvjkt/indosiar2", Type.VITAMIO_VIDEO));
		indosiar.addItem(new StreamItem("html/po_indosiar.html",
				Type.FLASH_VIDEO));
		streamList.add(indosiar);

		StreamItems kompasTv = new StreamItems("Kompas TV");
		kompasTv.addItem(new StreamItem(
				"rtsp://202.137.11.52:1935/jakarta/offair.sdp",
				Type.VITAMIO_VIDEO));
		kompasTv.addItem(new StreamItem("html-land/kompas_tv.html",
				Type.FLASH_VIDEO));
		kompasTv.addItem(new StreamItem("html-land/ac_kompastv.html",
				Type.FLASH_VIDEO));
		streamList.add(kompasTv);

		StreamItems metroTv = new StreamItems("METRO TV");
		metroTv.addItem(new StreamItem(
				"rtsp://202.158.49.58:1935/mobile/video_source",
				Type.VITAMIO_VIDEO));
		metroTv.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/metrotv2",
				Type.VITAMIO_VIDEO));
		metroTv.addItem(new StreamItem("html-land/ac_metrotv.html",
				Type.FLASH_VIDEO));
		streamList.add(metroTv);

		StreamItems mivoTv = new StreamItems("Mivo TV");
		mivoTv.addItem(new StreamItem("html/mivo.html", Type.FLASH_VIDEO));
		streamList.add(mivoTv);

		StreamItems mnctv = new StreamItems("MNCTV");
		mnctv.addItem(new StreamItem(
				"rtsp://edge.okeinfo.net/live/mnc_myu_new3.stream",
				Type.VITAMIO_VIDEO));
		mnctv.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/mnctv2",
				Type.VITAMIO_VIDEO));
		mnctv.addItem(new StreamItem("html/ac_mnc.html", Type.FLASH_VIDEO));
		streamList.add(mnctv);

		StreamItems moreTv = new StreamItems("More TV");
		// Although this is a playlist URI, it is typed VITAMIO_VIDEO, so a click goes straight to
		// playVitamio rather than through the HLS_VIDEO branch.
		moreTv.addItem(new StreamItem("http://103.29.7.91:1935/tv/tv.sdp/playlist.m3u8",
				Type.VITAMIO_VIDEO));
		streamList.add(moreTv);

		StreamItems oChannel = new StreamItems("O Channel");
		oChannel.addItem(new StreamItem(
				"rtsp://202.58.124.140:1935/oc/octv", Type.VITAMIO_VIDEO));
		oChannel.addItem(new StreamItem("html/po_ochannel.html",
				Type.FLASH_VIDEO));
		streamList.add(oChannel);

		StreamItems rcti = new StreamItems("RCTI");
		rcti.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/rcti2",
				Type.VITAMIO_VIDEO));
		rcti.addItem(new StreamItem("html/po_rcti.html", Type.FLASH_VIDEO));
		streamList.add(rcti);

		StreamItems sctv = new StreamItems("SCTV");
		sctv.addItem(new StreamItem(
				"rtsp://202.58.124.200:1935/sclive/sclive_256",
				Type.VITAMIO_VIDEO));
		sctv.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/sctv2",
				Type.VITAMIO_VIDEO));
		sctv.addItem(new StreamItem("html/po_sctv.html", Type.FLASH_VIDEO));
		streamList.add(sctv);

		StreamItems sindoTv = new StreamItems("Sindo TV");
		sindoTv.addItem(new StreamItem(
				"rtsp://edge.okeinfo.net/live/mnc_myu_new4.stream",
				Type.VITAMIO_VIDEO));
		sindoTv.addItem(new StreamItem("html/ac_sindotv.html", Type.FLASH_VIDEO));
		streamList.add(sindoTv);

		StreamItems transTv = new StreamItems("TRANS TV");
		transTv.addItem(new StreamItem(
				"rtsp://cdn.mivo.tv/mivotvjkt/transtv2", Type.VITAMIO_VIDEO));
		transTv.addItem(new StreamItem(
				"rtsp://live.mytrans.com/live/transtv@5.sdp", Type.VITAMIO_VIDEO));
		transTv.addItem(new StreamItem("html-land/transtv.html", Type.FLASH_VIDEO));
		streamList.add(transTv);

		StreamItems trans7 = new StreamItems("TRANS7");
		trans7.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/trans72",
				Type.VITAMIO_VIDEO));
		trans7.addItem(new StreamItem(
				"rtsp://live.mytrans.com/live/trans7@5.sdp", Type.VITAMIO_VIDEO));
		trans7.addItem(new StreamItem("html-land/trans7.html", Type.FLASH_VIDEO));
		streamList.add(trans7);

		StreamItems tvone = new StreamItems("TVONE");
		tvone.addItem(new StreamItem("rtsp://cdn.mivo.tv/mivotvjkt/tvone2",
				Type.VITAMIO_VIDEO));
		tvone.addItem(new StreamItem("html/tvone.html", Type.FLASH_VIDEO));
		tvone.addItem(new StreamItem("html-land/ac_tvone.html", Type.FLASH_VIDEO));
		streamList.add(tvone);

		StreamItems tvri = new StreamItems("TVRI");
		tvri.addItem(new StreamItem("rtsp://118.97.50.102:1935/live/stream1.sdp",
				Type.VITAMIO_VIDEO));
		streamList.add(tvri);
		
		StreamItems tvriDki = new StreamItems("TVRI DKI");
		tvriDki.addItem(new StreamItem("rtsp://118.97.50.102:1935/live/stream2.sdp",
				Type.VITAMIO_VIDEO));
		streamList.add(tvriDki);
		
		StreamItems tvriBudaya = new StreamItems("TVRI BUDAYA");
		tvriBudaya.addItem(new StreamItem("rtsp://118.97.50.102:1935/live/stream3.sdp",
				Type.VITAMIO_VIDEO));
		streamList.add(tvriBudaya);
		
		StreamItems tvriSport = new StreamItems("TVRI SPORT");
		tvriSport.addItem(new StreamItem("rtsp://118.97.50.102:1935/live/stream4.sdp",
				Type.VITAMIO_VIDEO));
		streamList.add(tvriSport);
		
		// Twenty groups are added, so populate builds twenty rows with nineteen dividers between
		// them.
		return streamList;
	}

	/**
	 * populate table layout with station list
	 * 
	 */
	private void populate() {
		List<StreamItems> streamList = getStreamList();

		TableLayout tl = (TableLayout) findViewById(R.id.tblTVStation);
		Drawable blueGradien = this.getResources().getDrawable(
				R.drawable.blue_horizontal_gradient);
		// The flag puts a divider before every row except the first, so n groups give n-1 dividers
		// and none at the top or bottom.
		boolean firstRow = true;
		for (StreamItems streamItems : streamList) {
			if (firstRow) {
				firstRow = false;
			} else {
				View divider = new View(this);
				// All dividers share one Drawable instance; each is one pixel tall and spans the
				// full table width.
				divider.setBackgroundDrawable(blueGradien);
				divider.setLayoutParams(new TableRow.LayoutParams(
						LayoutParams.MATCH_PARENT, 1));
				tl.addView(divider);
			}
			View channelView = createChannelView(tl, streamItems.getLabel(),
					streamItems.getItems());
			tl.addView(channelView);
		}
	}

	/**
	 * create view of station
	 * 
	 * @param tl
	 * @param stationName
	 * @param streamItemList
	 * @return
	 */
	private View createChannelView(TableLayout tl, String stationName,
			List<StreamItem> streamItemList) {
		// These drawables are loaded once per row and shared by that row's buttons; the "r"
		// variants mark Flash streams and the "b" variants mark all other types.
		Drawable channel1b = this.getResources().getDrawable(
				R.drawable.channel1b);
		Drawable channel1r = this.getResources().getDrawable(
				R.drawable.channel1r);
		Drawable channel2b = this.getResources().getDrawable(
				R.drawable.channel2b);
		Drawable channel2r = this.getResources().getDrawable(
				R.drawable.channel2r);
		Drawable channel3b = this.getResources().getDrawable(
				R.drawable.channel3b);
		Drawable channel3r = this.getResources().getDrawable(
				R.drawable.channel3r);

		// Inflating against tl with attachToRoot false lets the row's layout params resolve as
		// TableLayout children, while populate does the actual addView.
		TableRow tableRow = (TableRow) getLayoutInflater().inflate(
				R.layout.tv_stream_row, tl, false);
		TextView txtStationName = (TextView) tableRow
				.findViewById(R.id.txtStationName);
		txtStationName.setText(stationName);

		LinearLayout llChannelButtons = (LinearLayout) tableRow
				.findViewById(R.id.llChannelButtons);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This converts 5 dp to pixels, with the +0.5 rounding to the nearest pixel; for example,
		// at density 1.5 it gives 5*1.5+0.5 = 8.0, which becomes 8 px of left and right margin.
		float scale = getResources().getDisplayMetrics().density;
		int marginInDP = (int) (5 * scale + 0.5f);
		params.setMargins(marginInDP, 0, marginInDP, 0);
		// counter is the button's 1-based position in the group and selects the numbered
		// background. For ANTV (VITAMIO, FLASH, FLASH), the buttons get channel1b, channel2r and
		// channel3r. A fourth or later button matches no case and keeps the default Button
		// background.
		int counter = 1;
		for (StreamItem streamItem : streamItemList) {
			Button btnChannel = new Button(this);
			// Each button gets its own listener holding that stream's station name, type and URI,
			// so clicks need no lookup back into the list.
			btnChannel.setOnClickListener(new ChannelViewListener(stationName,
					streamItem.getType(), streamItem.getUri()));
			if (streamItem.getType() == StreamItem.Type.FLASH_VIDEO) {
				switch (counter) {
				case 1:
					btnChannel.setBackgroundDrawable(channel1r);
					break;
				case 2:
					btnChannel.setBackgroundDrawable(channel2r);
					break;
				case 3:
					btnChannel.setBackgroundDrawable(channel3r);
					break;
				}

			} else {
				switch (counter) {
				case 1:
					btnChannel.setBackgroundDrawable(channel1b);
					break;
				case 2:
					btnChannel.setBackgroundDrawable(channel2b);
					break;
				case 3:
					btnChannel.setBackgroundDrawable(channel3b);
					break;
				}
			}

			// The same params object is reused for every button, so all buttons get identical
			// wrap-content sizing and margins.
			llChannelButtons.addView(btnChannel, params);
			counter++;
		}
		return tableRow;
	}

	/**
	 * create dialogs
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id yields a dialog: DIALOG_HLS_NOTIFICATION gets the titled notice with an OK
		// button, and any other id gets a dialog from the empty builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_HLS_NOTIFICATION:
			builder.setTitle("Player Version")
					.setMessage(
							"This stream only available for\u00a0Android3.0\u00a0and\u00a0above")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();
		}
		return builder.create();
	}

	@Override
	public void onBackPressed() {
		// When the activity is embedded in a parent activity, Back is forwarded to that parent.
		// With no parent, nothing happens, because super is not called and this activity does not
		// finish.
		Activity parent = getParent();
		if (parent != null) {
			parent.onBackPressed();
		}
	}

	/**
	 * handle station view
	 * 
	 */
	private class ChannelViewListener implements OnClickListener {

		/**
		 * These fields are set once in the constructor; onClick and playVitamio read them to pick
		 * the target activity and fill the intent extras.
		 */
		private String mStationName;
		private StreamItem.Type mType;
		private String mUri;

		/**
		 * constructor
		 * 
		 * @param stationName
		 * @param type
		 * @param uri
		 */
		public ChannelViewListener(String stationName, Type type, String uri) {
			mStationName = stationName;
			mType = type;
			mUri = uri;
		}

		/**
		 * station view listener
		 */
		@Override
		public void onClick(View v) {
			// Dispatch is by type. Flash needs a passing FlashChecker, or else a toast is shown.
			// HLS uses VideoViewActivity on API 11+ and falls back to Vitamio below that. VITAMIO
			// always goes to playVitamio. Any other type does nothing.
			if (mType == StreamItem.Type.FLASH_VIDEO) {
				boolean flashOk = mFlashChecker.check();
				if (flashOk) {
					Intent i = new Intent(TVStreamListActivity.this,
							TVStreamViewActivity.class);
					i.putExtra("station", mStationName);
					i.putExtra("uri", mUri);
					startActivity(i);
				} else {
					Toast.makeText(TVStreamListActivity.this,"No Flash, can't show channel",Toast.LENGTH_SHORT).show();
				}
			} else if (mType == StreamItem.Type.HLS_VIDEO) {
				// HONEYCOMB is API level 11, the Android 3.0 threshold named in the dialog text.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Intent i = new Intent(TVStreamListActivity.this,
							VideoViewActivity.class);
					i.putExtra("station", mStationName);
					i.putExtra("uri", mUri);
					startActivity(i);
				} else {
					playVitamio();
				}
			}else if ( mType == StreamItem.Type.VITAMIO_VIDEO){
				playVitamio();
			}
		}
		
		/**
		 * Shared by the VITAMIO branch and the pre-Honeycomb HLS branch, so both launch
		 * VitamioViewActivity with the same extras, but only when the checker passes.
		 */
		private void playVitamio(){
			boolean vitamioOk = mVitamioChecker.check();
			if ( vitamioOk){
				Intent i = new Intent(TVStreamListActivity.this,
						VitamioViewActivity.class);
				i.putExtra("station", mStationName);
				i.putExtra("uri", mUri);
				startActivity(i);	
			}
		}
		
	}
}
