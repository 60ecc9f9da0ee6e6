/*
 * Shows one ringtone collection: its ring list, cover picture, description and favourite count,
 * plus a favourite button. onCreate looks up a CollectData object through App.getPara using the
 * "parakey" intent extra and sets the header title. It adds a DDListFragment bound to a
 * list_ring_collect RingList for the collection id, then calls initView to fill the header views
 * and wire the buttons. If the intent or the data is null, only an error is logged. onDestroy
 * stops the shared player service if one is available.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.widget.KwToast;

import java.text.DecimalFormat;

@SuppressWarnings("all")
public class CollectRingActivity extends BaseFragmentActivity {
	private static final String LOG_TAG = "CollectListActivity";
	private DDListFragment listFragment;
	private TextView headerTitle;
	private Button favButton;
	private Button shareButton;
	private CollectData collectData;
	
	/**
	 * Creates listFragment, which onCreate uses straight after. commitAllowingStateLoss lets the
	 * add go ahead even after the state has been saved.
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
		TextView favNum = (TextView)this.findViewById(R.id.fav_num);
		
		ImageLoader.getInstance().displayImage(collectData.pic, pic, ImageLoaderOption.getInstance().getCollectPicOptions());
		
		content.setText(this.collectData.content);
		// The favourite count arrives as a string and is converted with FormatUtils.String2Int,
		// which is passed 1000 as its second argument.
		int fav_num = FormatUtils.String2Int(this.collectData.favNum, 1000);
		StringBuilder sb = new StringBuilder();
		// Only counts above 10000 are scaled. For example, 25000 becomes 2.5, formatted by "#.00"
		// as "2.50", and the text reads "2.50万". Counts up to 10000 are shown as plain integers.
		if (fav_num > 10000) {
			DecimalFormat format = new DecimalFormat("#.00");
			sb.append(format.format(fav_num/10000.0f));
			sb.append("万");
		} else {
			sb.append(fav_num);
		}
		favNum.setText(sb.toString());
		
		this.favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap adds the collection through the user list manager, shows a confirmation
				// toast and fires an asynchronous log request tagged with the collection id and
				// list type.
				ModMgr.getUserListMgr().addCollect(collectData);
				KwToast.show("添加收藏成功", Toast.LENGTH_SHORT);
				HttpRequest.logFavorateAsyc(collectData.id, 12, "collect", ListType.LIST_TYPE.list_ring_collect.toString());
			}
		});
		
		this.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collect_ring);
		// The buttons must be looked up before initView runs, because initView attaches click
		// listeners to both of them.
		this.favButton = (Button)this.findViewById(R.id.fav_btn);
		this.shareButton = (Button)this.findViewById(R.id.share_btn);
		
		headerTitle = (TextView)findViewById(R.id.header_title);

		View view = this.findViewById(R.id.backButton);
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				CollectRingActivity.this.finish();
			}
		});
		
		Intent intent = this.getIntent();
		if (intent != null) {
			this.collectData = (CollectData)App.getPara(intent.getStringExtra("parakey"));
			if (this.collectData != null) {
				headerTitle.setText(this.collectData.title);
				addListFragment();
				// The list is keyed by collection id and uses the same false flag and empty string
				// as the other ring lists.
				RingList RingList = new RingList(ListType.LIST_TYPE.list_ring_collect, collectData.id, false,"");
				listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(CollectRingActivity.this));
				listFragment.setListAndAdapter(RingList, new RingListAdapter(CollectRingActivity.this));
				// Called only once collectData is known to be non-null, since initView reads its
				// fields.
				this.initView();
			} else {
				DDLog.e(LOG_TAG, "wrong collect data prarm");
			}
		} else {
			DDLog.e(LOG_TAG, "wrong intent null");
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Stops playback when leaving the page. The null check covers the case where no player
		// service is available.
		PlayerService player = PlayerServiceUtil.getInstance().getService();
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}
}
