/*
 * Shows one artist's ringtone list. onCreate takes an ArtistData object from App.getPara, keyed by
 * the intent's "parakey" string extra. It then sets the header title, adds a DDListFragment into
 * list_layout and gives it a RingList of type list_ring_artist for that artist's id. Last, it
 * fills in the picture, work text and sales count. If the intent or the looked-up data is null,
 * only an error is logged: no list is added and initView never runs. onDestroy stops the shared
 * player service if one is available.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListType;
import com.soldaren.common.log.DDLog;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerServiceUtil;

import java.text.DecimalFormat;

@SuppressWarnings("all")
public class ArtistRingActivity extends BaseFragmentActivity {
	private static final String LOG_TAG = "ArtistRingActivity";
	private DDListFragment listFragment;
	private TextView headerTitle;
	private Button favButton;
	private Button shareButton;
	private ArtistData artistData;
	
	/**
	 * Must run before the fragment's listener and list are set in onCreate, because listFragment
	 * stays null until this point. commitAllowingStateLoss lets the add go ahead even if the
	 * activity state has already been saved.
	 */
	private void addListFragment() {			
		listFragment = new DDListFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.list_layout, listFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void initView() {		
		ImageView pic = (ImageView)this.findViewById(R.id.pic);
		TextView content = (TextView)this.findViewById(R.id.content);
		TextView saleNum = (TextView)this.findViewById(R.id.sale);
		
		// The picture is loaded asynchronously by the image loader with the artist-specific
		// display options.
		ImageLoader.getInstance().displayImage(this.artistData.pic, pic, ImageLoaderOption.getInstance().getArtistPicOptions());
		
		content.setText(this.artistData.work);
		int sale = this.artistData.sale;
		StringBuilder sb = new StringBuilder();
		sb.append("彩铃销量:");
		// Only counts strictly above 10000 are scaled. For example, 12345 becomes 1.2345, which
		// the "#.00" format turns into "1.23", so the text reads "彩铃销量:1.23万". A count of exactly
		// 10000 is shown unscaled.
		if (sale > 10000) {
			DecimalFormat format = new DecimalFormat("#.00");
			sb.append(format.format(sale/10000.0f));
			sb.append("万");
		} else {
			sb.append(sale);
		}
		saleNum.setText(sb.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_artist_ring);
		
		headerTitle = (TextView)findViewById(R.id.header_title);

		View view = this.findViewById(R.id.backButton);
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ArtistRingActivity.this.finish();
			}
		});
		
		Intent intent = this.getIntent();
		if (intent != null) {
			this.artistData = (ArtistData)App.getPara(intent.getStringExtra("parakey"));
			if (this.artistData != null) {
				headerTitle.setText(this.artistData.name);
				addListFragment();
				// The list is keyed by artist id. The false flag and the empty string are passed
				// the same way as in the other ring lists.
				RingList RingList = new RingList(ListType.LIST_TYPE.list_ring_artist, artistData.id, false,"");
				listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(ArtistRingActivity.this));
				listFragment.setListAndAdapter(RingList, new RingListAdapter(ArtistRingActivity.this));
				// Runs last and only inside the non-null branch, because initView dereferences
				// artistData.
				this.initView();
			} else {
				DDLog.e(LOG_TAG, "wrong collect data prarm");
			}
		} else {
			DDLog.e(LOG_TAG, "wrong intent == null");
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Stops whatever is playing when this page goes away. The service may be null if it was
		// never bound, hence the check.
		PlayerService player = PlayerServiceUtil.getInstance().getService();
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}
}
