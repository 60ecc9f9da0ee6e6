/*
 * Shows a paged list of games fetched through a GameListManager, switching between a loading
 * panel, a failure panel and the list as the manager reports progress through onListMessage.
 * onCreate wires the views and adapter, registers the activity as listener and starts the first
 * load. The adapter reads counts and entries straight from the manager and asks for the next page
 * when the last row is drawn. Tapping a row's play button logs a click event and opens
 * WebGameActivity with that game's data. onDestroy detaches the listener so later messages do not
 * reach the released views.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.GameList;
import com.soldaren.wallpaper.data.GameListListener;
import com.soldaren.wallpaper.game.GameInfo;
import com.soldaren.wallpaper.game.GameListManager;
import com.soldaren.wallpaper.game.GameWallFragment;
import com.soldaren.wallpaper.game.WebGameActivity;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.RoundedImageView;
import com.soldaren.wallpaper.utils.WallpaperBaseActivity;
import com.soldaren.wallpaper.utils.WallpaperUtils;
import com.soldaren.wallpaper.utils.statistics.EventStatistics;

import java.util.HashMap;

public class GameListActivity extends WallpaperBaseActivity implements GameListListener {
	private static final String TAG = GameWallFragment.class.getSimpleName();
	private ListView gameListView = null;
	private RelativeLayout loadingView;
	private RelativeLayout loadFailedView;
	private GameListAdapter gameAdapter;
	private GameListManager gameListManager;
	private DisplayImageOptions imageOptions;
	/**
	 * Counts taps on the second row's icon. It is reset on every resume and again after the eighth
	 * tap opens the test page.
	 */
	private int secretClickCount = 0;  // 用于触发测试H5页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameListManager = new GameListManager(999950000);
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of the four of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		setContentView(R.layout.wallpaperdd_game_listview);
		gameListView = (ListView)findViewById(R.id.wallpaperdd_game_list_view);
		gameAdapter = new GameListAdapter();
		gameListView.setAdapter(gameAdapter);

		loadingView = (RelativeLayout)findViewById(R.id.wallpaperdd_game_loading);
		loadFailedView = (RelativeLayout)findViewById(R.id.wallpaperdd_game_load_failed);
		// Tapping the failure panel retries the load. The null check covers the field being
		// cleared in onDestroy.
		loadFailedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (gameListManager!= null) {
					gameListManager.load();
				}
			}
		});
		findViewById(R.id.game_activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener is set before load() so that the messages the manager sends for this first
		// load arrive in onListMessage.
		gameListManager.setListener(this);
		gameListManager.load();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gameListManager != null) {
			// Unregistering stops the manager from calling onListMessage on views this activity no
			// longer owns.
			gameListManager.setListener(null);
		}
		gameListManager = null;
		gameAdapter = null;
		loadingView = null;
		loadFailedView = null;
		System.gc();
		imageOptions = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the count restarts on each resume, all eight taps must happen within one visible
		// session.
		secretClickCount = 0;
	}

	@Override
	public void onListMessage(GameList list, int msg) {
		// Code 31 (logged as the start of a load) hides the list and the failure panel and shows
		// the spinner. Code 1 (logged as a failed retrieval) shows only the failure panel. Every
		// other code is treated as data having arrived.
		if (msg == 31) {
			Logger.log(TAG, "MESSAGE_BEGIN_LOAD_LIST received.");
			gameListView.setVisibility(View.INVISIBLE);
			loadFailedView.setVisibility(View.INVISIBLE);
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}
		} else if (msg == 1) {
			Logger.log(TAG, "MESSAGE_FAIL_RETRIEVE_DATA received.");
			loadingView.setVisibility(View.INVISIBLE);
			gameListView.setVisibility(View.INVISIBLE);
			loadFailedView.setVisibility(View.VISIBLE);
		} else {
			Logger.log(TAG, "other list message received.");
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			loadFailedView.setVisibility(View.INVISIBLE);
			gameListView.setVisibility(View.VISIBLE);
			Logger.log(TAG, "onListUpdate, game list size = " + list.size());
			// The adapter holds no copy of the data, so notifying it makes the list re-read the
			// count and rows from the manager.
			gameAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter backed directly by gameListManager. getItem and getItemId return placeholders, so
	 * the game at a position must be fetched from the manager.
	 */
	public class GameListAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Returns 0 once onDestroy has cleared the manager, so the list shows as empty.
			return gameListManager == null ? 0 : gameListManager.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Drawing the last row requests the next page, but only when no load is running and
			// the manager reports more. For example, with 20 games, binding position 19 starts the
			// load; isLoading then blocks repeat requests until it finishes.
			if (position == (gameListManager.getCount() - 1) && !gameListManager.isLoading() && gameListManager.hasMore()) {
				gameListManager.load();
			}
			if (position >= gameListManager.getCount()) {
				return null;
			}

			View view = convertView;
			// A recycled view is reused only if it carries the game-row tag. Any other view is
			// replaced by a fresh inflation, which is then tagged.
			if (view == null || !"game_item_view".equalsIgnoreCase((String) view.getTag())) {
				LayoutInflater inflator = LayoutInflater.from(GameListActivity.this);
				view = inflator.inflate(R.layout.wallpaperdd_game_list_item, parent, false);
				view.setTag("game_item_view");
			}

			final GameInfo gameInfo = (GameInfo) gameListManager.getGame(position);

			TextView serialNoText = (TextView)view.findViewById(R.id.wallpaperdd_game_serial_no_text);
			// Rows are numbered from 1, so position 0 shows "1".
			serialNoText.setText(String.valueOf(position + 1));

			if (gameInfo != null) {
				TextView nameView = (TextView)view.findViewById(R.id.wallpaperdd_game_name);
				nameView.setText(gameInfo.name);

				TextView introView = (TextView)view.findViewById(R.id.wallpaperdd_game_intro_text);
				introView.setText(gameInfo.intro);

				TextView detailView = (TextView)view.findViewById(R.id.wallpaperdd_game_detail_text);
				detailView.setText(gameInfo.detail);

				RoundedImageView imageView = (RoundedImageView)view.findViewById(R.id.wallpaperdd_game_icon);
				imageView.setBackgroundResource(R.drawable.background);
				imageView.setRoundBackground(true);
				// Converts 8 dp to pixels for the current screen density; at a density of 2.0 the
				// corner radius is 16 px.
				imageView.setCornerRadius((int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
				imageView.setBorderWidth(0);
				imageView.setBorderColor(Color.DKGRAY);
				ImageLoader.getInstance().displayImage(gameInfo.picUrl, imageView, imageOptions);
				// 测试入口：连续点击第二项图标8次
				if (position == 1) {
					// Each tap on this icon adds to the activity-wide count. The eighth tap
					// launches WebGameActivity with fixed test extras and starts the count again.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							secretClickCount++;
							if (secretClickCount == 8) {
								Intent intent = new Intent(GameListActivity.this, WebGameActivity.class);
								intent.putExtra("url", "http://www.baidu.com");
								intent.putExtra("name", "test");
								intent.putExtra("id", 999);
								intent.putExtra("pic_url", "test");
								startActivity(intent);
								secretClickCount = 0;
							}
						}
					});
				} else {
					// A recycled view may still carry the test listener from row 1, so every other
					// row clears it and makes the icon non-clickable.
					imageView.setOnClickListener(null);
					imageView.setClickable(false);
				}

				Button button = (Button)view.findViewById(R.id.wallpaperdd_game_play_btn);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GameListActivity.this, WebGameActivity.class);
						String url = gameInfo.url;
						// Only the game with id 1006 has its URL passed through
						// WallpaperUtils.processUrl before launch.
						if (gameInfo.id == 1006) {
							url = WallpaperUtils.processUrl(url);
						}
						intent.putExtra("url", url);
						intent.putExtra("name", gameInfo.name);
						intent.putExtra("id", gameInfo.id);
						intent.putExtra("pic_url", gameInfo.picUrl);
						// Both flags are sent as the strings "true" or "false" rather than
						// booleans, so the receiver must read them as string extras.
						intent.putExtra("sign_in", gameInfo.signIn ? "true" : "false");
						intent.putExtra("ddkey_auth", gameInfo.ddkeyAuth ? "true" : "false");
						HashMap<String, String> map = new HashMap<>();
						map.put("game_name", gameInfo.name);
						// The click is recorded with the game name before the game screen starts.
						EventStatistics.onEvent(GameListActivity.this, "GAMEEVENT_CLICK_GAME", map);
						startActivity(intent);
					}
				});
			}
			return view;
		}
	}
}
