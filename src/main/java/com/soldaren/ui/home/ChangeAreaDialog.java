/*
 * A dialog for picking a city from a list with an alphabetical fast-scroll index. It reads two
 * parallel resource arrays: city_list holds the names and city_list_alpha holds each name's index
 * letter at the same position. Tapping a row asynchronously publishes OBSERVER_LIST_AREA with the
 * chosen city and the list id given at construction, then closes the dialog. CityAdapter derives
 * the sections from the letters and shows a letter header on the first row of each letter group.
 */
package com.soldaren.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IListAreaObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/*
 * 切换地区的对话框
 */
public class ChangeAreaDialog extends Dialog {
	private static final String LOG_TAG = ChangeAreaDialog.class.getSimpleName();
	Button confirmButton;
	Button cancelButton;
	/**
	 * Kept because onCreate reads the string arrays through this context's resources.
	 */
	Context context;
	String[] cityNames;
	IndexListView areaList;
	CityAdapter areaAdapter;
	/**
	 * -1 means no row is selected. getView reads it to set the checked state.
	 */
	int selectedPosition = -1;
	String[] cityAlphas;
	/**
	 * List id forwarded unchanged to area observers. It stays null when the one-argument
	 * constructor is used.
	 */
	String currentArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_change_area);	
		cityNames = this.context.getResources().getStringArray(R.array.city_list);
		cityAlphas = this.context.getResources().getStringArray(R.array.city_list_alpha);
		areaAdapter = new CityAdapter(context, cityNames, cityAlphas);
		areaList = (IndexListView)this.findViewById(R.id.area_list);
		areaList.setFastScrollEnabled(true);	
		// Lets a tap outside the dialog cancel it without selecting anything.
		this.setCanceledOnTouchOutside(true);
		areaList.setAdapter(areaAdapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				// Redraws the rows so the tapped one shows as checked before the dialog closes.
				areaAdapter.notifyDataSetChanged();
				
				// Guards the array access. Positions outside cityNames publish nothing, but the
				// dialog still dismisses.
				if (selectedPosition > -1 && selectedPosition < cityNames.length) {
					DDLog.d(LOG_TAG, "选择地域：" + cityNames[selectedPosition]);
					final String area = cityNames[selectedPosition];
					// Copied into final locals so the anonymous Caller can capture them.
					final String listId = currentArea;
					// Delivered asynchronously, so the observers run after this click handler
					// returns.
					MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST_AREA, new MessageManager.Caller<IListAreaObserver>(){
						@Override
						public void call() {
							ob.onAreaChanged(area, listId);
						}
					});
				}

				// Cleared before dismissing so the selection is not carried into a later showing.
				selectedPosition = -1;
				dismiss();
			}
		});
	}
	
	/**
	 * Leaves currentArea null, so any selection made in this dialog passes a null list id.
	 */
	public ChangeAreaDialog(Context context) {		
		super(context);
		this.context = context;		
	}
	
	public ChangeAreaDialog(Context context, int theme, String cur_area) {
		super(context, theme);
		this.context = context;
		this.currentArea = cur_area;		
	}
	
	/**
	 * Relies on alphas being at least as long as cities and grouped in sorted letter order, since
	 * getView indexes alphas by row position.
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer {
		private String[]  cities;
		private String[]  alphas;
		private String[]  sections;
		private HashMap<String,Integer> sectionIndex;
		private LayoutInflater inflater;
		public CityAdapter(Context context, String[] cities, String[] alphas) {
			inflater = LayoutInflater.from(context);
			this.cities = cities;
			this.alphas = alphas;
			this.sectionIndex = new HashMap<String,Integer>();
            // Records only the first position of each letter. For example, letters {A,A,B,C} map
            // A→0, B→2 and C→3.
            for (int i = 0; i < alphas.length; i++) {
            	if (!sectionIndex.containsKey(alphas[i])) {
            		sectionIndex.put(alphas[i], i);	
            	}
            }
            
            Set<String> sectionLetters = sectionIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // Sections are sorted as strings. Their order matches the list order only if the
            // letter array is itself sorted.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
		}
		
		@Override
		public int getCount() {
			return cities.length;
		}			

		@Override
		public Object getItem(int position) {
			if (position < cities.length) {
				return cities[position];
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int section) {
	       String letter = sections[section];
	       // Unboxes the stored Integer. The section must be a valid index into sections, whose
	       // letters all exist in the map.
	       int pos = sectionIndex.get(letter);
	       return pos;
		}

		@Override
		public int getSectionForPosition(int position) {
	        String alpha = alphas[position];
	        // Linear scan over the sections. A letter that is not found falls back to section 0.
	        for (int i = 0; i < sections.length; i++) {
	        	if (sections[i].equals(alpha)) {
	        		return i;
	        	}
	        }
	        return 0;
		}

		@Override
		public Object[] getSections() {
	        return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_area, null);
				holder = new ViewHolder2();
				holder.alphaView = (TextView) convertView
						.findViewById(R.id.area_list_alpha);
				holder.nameView = (CheckedTextView) convertView.findViewById(R.id.area_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

	        // Set on every bind, because recycled views keep the checked state of the row they
	        // last showed.
	        if(position == selectedPosition) {
	        	holder.nameView.setChecked(true);
	        } else {
	        	holder.nameView.setChecked(false);
	        }
	        
			String citiName = cities[position];
			holder.nameView.setText(citiName);
			String currentStr = alphas[position];
			// Row 0 is compared against " ", so it gets a header unless its letter is itself " ".
			// Each later row gets a header only where its letter differs from the row above.
			String previewStr = (position - 1) >= 0 ? alphas[position - 1]:" ";
			if (!previewStr.equals(currentStr)) {
				holder.alphaView.setVisibility(View.VISIBLE);
				holder.alphaView.setText(currentStr);
			} else {
				holder.alphaView.setVisibility(View.GONE);
			}
			return convertView;
		}		
	}
	
	/**
	 * Cached in the row view's tag so findViewById runs once per inflated row.
	 */
	private static class ViewHolder2 {
		TextView alphaView;
		CheckedTextView nameView;
	}
}
