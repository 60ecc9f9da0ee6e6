/*
 * Shows a list of templates for one label, which is passed in through newInstance and read back in
 * onCreate. The fragment-scoped ViewModel is fetched in onCreate, so it exists by the time
 * onActivityCreated subscribes to its LiveData with the fragment as lifecycle owner. onCreateView
 * inflates the layout, looks up the list, refresh, loading, empty and failed views, and builds the
 * adapter.
 */
package com.soldaren.template.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;

import java.util.List;

public class AETempFragment_new extends BaseFragment {
	private static final String TAG = "AETempFragment_new";

	private static final String LABEL_KEY = "key_label";
	private String mLabel;
	private AETempViewModel_new viewModel;

	private AETempAdapter_new adapter;

	/**
	 * The label travels in the arguments bundle, so it is restored when the system recreates the
	 * fragment.
	 */
	public static AETempFragment_new newInstance(String label) {
		Bundle args = new Bundle();
		args.putString(LABEL_KEY, label);
		AETempFragment_new fragment = new AETempFragment_new();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Observing with the fragment as owner stops updates once it is destroyed and replays the
		// latest value to each new observer.
		viewModel.getAeTempLiveData().observe(this, new Observer<List<AETempData>>() {
			@Override
			public void onChanged(@Nullable List<AETempData> aeTempDataList) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewModelProviders scopes the instance to this fragment, so its data survives
		// configuration changes.
		viewModel = ViewModelProviders.of(this).get(AETempViewModel_new.class);
		Bundle args = getArguments();
		// Needs arguments to be set, as newInstance does; with no arguments, getArguments returns
		// null and this line throws.
		mLabel=args.getString(LABEL_KEY);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.template_fragment_ae_temp, container, false);
		SwipeRefreshLayout srl = rootView.findViewById(R.id.list_srl);
		RecyclerView rv = rootView.findViewById(R.id.list_rv);
		View failedView = rootView.findViewById(R.id.list_failed_view);
		final ProgressBar pb = rootView.findViewById(R.id.list_loading_pb);
		FrameLayout emptyFl = rootView.findViewById(R.id.list_empty_fl);

		adapter=new AETempAdapter_new(this);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}
		});
		return rootView;
	}
}
