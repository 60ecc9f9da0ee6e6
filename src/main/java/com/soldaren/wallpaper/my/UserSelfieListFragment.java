/*
 * Selfie version of the user list screen. It labels the footer and empty-state buttons and makes
 * both launch AichangLauncher instead of clearing the list, each logging EVENT_CLICK_SELFIE with
 * its own "from" tag.
 */
package com.soldaren.wallpaper.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.aichang.AichangLauncher;
import com.soldaren.wallpaper.utils.analytics.EventTracker;

import java.util.HashMap;

public class UserSelfieListFragment extends UserListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate because UserListFragment.onCreateView, which runs later, writes this
		// text onto the footer button.
		footerText = "再自拍一张";
	}

	@Override
	protected void setupEmptyView() {
		TextView emptyTv = (TextView) emptyPromptView.findViewById(R.id.empty_prompt_tv);
		emptyTv.setText("您还没有过自拍哦，快去拍一张美照吧~");

		Button button = (Button) emptyPromptView.findViewById(R.id.empty_tv);
		button.setText("去自拍");
		emptyPromptView.findViewById(R.id.empty_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<>();
				params.put("from", "selfie_fragment_empty_button");
				EventTracker.onEvent(getActivity(), "EVENT_CLICK_SELFIE", params);
				AichangLauncher.start(getActivity(), "selfie_fragment_empty_button");
			}
		});
	}

	@Override
	protected void showClearDialog() {
		HashMap<String, String> params = new HashMap<>();
		params.put("from", "selfie_fragment_footer_button");
		EventTracker.onEvent(getActivity(), "EVENT_CLICK_SELFIE", params);

		AichangLauncher.start(getActivity(), "selfie_fragment_footer_button");
	}

}
