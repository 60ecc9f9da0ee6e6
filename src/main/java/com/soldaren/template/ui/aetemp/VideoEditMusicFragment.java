/*
 * Offers three fixed music choices in a horizontal list: original soundtrack, no music, and the
 * music library. A click on the first two calls IAETempMusic directly. A click on the library
 * opens a picker activity, and a picked path is passed to switchMusicToPath only if the file
 * exists; otherwise a short toast is shown. The list and adapter are built in onCreate and
 * attached in onCreateView.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.template.App;
import com.soldaren.template.R;

import java.util.ArrayList;
import java.util.List;

public class VideoEditMusicFragment extends BaseFragment {
	private static final String TAG = "VideoEditMusicFragment";
	/**
	 * Request code used to start the picker and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_MUSIC = 100;
	/**
	 * Key of the path extra read from the picker result.
	 */
	private static final String KEY_MUSIC_PATH = "key_music_path";
	private static final String KEY_MUSIC_NAME = "key_music_name";
	private static final String KEY_MUSIC_URL = "key_music_url";
	private static final String KEY_MUSIC_ID = "key_music_id";

	private IAETempMusic aeTempMusic;
	private List<VideoEditMusicAdapter.MusicInfo> musicInfos;
	private VideoEditMusicAdapter musicAdapter;

	private class MusicItemClickListener implements CommonAdapter.OnItemClickListener {

		@Override
		public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
			// The position indexes the same list the adapter shows, so index 0 is original, 1 is
			// none and 2 is the library.
			VideoEditMusicAdapter.MusicInfo musicInfo = musicInfos.get(position);
			switch (musicInfo.type) {
				case VideoEditMusicAdapter.MusicInfo.TYPE_ORIGINAL: {
					if (aeTempMusic != null) {
						aeTempMusic.switchMusicToRaw();
					}
					break;
				}
				case VideoEditMusicAdapter.MusicInfo.TYPE_NO: {
					if (aeTempMusic != null) {
						aeTempMusic.musicSilence();
					}
					break;
				}
				case VideoEditMusicAdapter.MusicInfo.TYPE_ME: {
					// Started with this fragment, so the result comes back to this fragment's
					// onActivityResult.
					App.getConfig().config().
							startSlideSelectMusicActivity(VideoEditMusicFragment.this,
									REQUEST_CODE_MUSIC);
					break;
				}
			}
		}

		@Override
		public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
			return false;
		}
	}

	/**
	 * Insertion order sets the positions the click listener resolves.
	 */
	private void initMusicInfos() {
		musicInfos = new ArrayList<>();

		musicInfos.add(new VideoEditMusicAdapter.MusicInfo(VideoEditMusicAdapter.MusicInfo.TYPE_ORIGINAL,
				"原配乐", null, null));
		musicInfos.add(new VideoEditMusicAdapter.MusicInfo(VideoEditMusicAdapter.MusicInfo.TYPE_NO,
				"无配乐", null, null));
		musicInfos.add(new VideoEditMusicAdapter.MusicInfo(VideoEditMusicAdapter.MusicInfo.TYPE_ME,
				"音乐库", null, null));
	}

	public static VideoEditMusicFragment newInstance(IAETempMusic aeTempMusic) {
		Bundle args = new Bundle();
		VideoEditMusicFragment fragment = new VideoEditMusicFragment();
		fragment.setArguments(args);
		fragment.setAETempMusic(aeTempMusic);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match, so a cancelled pick is ignored without a
		// toast.
		if ((requestCode == REQUEST_CODE_MUSIC) && (resultCode == Activity.RESULT_OK)) {
			String musicPath = data.getStringExtra(KEY_MUSIC_PATH);

			// A missing or unreadable file path leads to the failure toast instead of switching
			// music.
			if (FileUtils.fileExists(musicPath)) {
				if (aeTempMusic != null) {
					aeTempMusic.switchMusicToPath(musicPath);
				}
			} else {
				ToastUtils.showShort("选择配乐失败");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before the adapter is built around it.
		initMusicInfos();
		musicAdapter = new VideoEditMusicAdapter(this, mActivity, musicInfos);
		musicAdapter.setOnItemClickListener(new MusicItemClickListener());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_fragment_ae_temp_music, container, false);
		RecyclerView musicRv = view.findViewById(R.id.music_rv);
		musicRv.setLayoutManager(new FixLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,
				false));
		int space = (int) DensityUtils.dp2px(5);
		musicRv.addItemDecoration(new LinearItemDecoration(space,  3 * space, 3 * space));
		musicRv.setAdapter(musicAdapter);
		return view;
	}

	public void setAETempMusic(IAETempMusic aeTempMusic) {
		this.aeTempMusic = aeTempMusic;
	}

	public interface IAETempMusic {
		void switchMusicToRaw();

		void musicSilence();

		void switchMusicToPath(String path);
	}
}
