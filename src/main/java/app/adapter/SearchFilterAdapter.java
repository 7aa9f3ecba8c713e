/*
 * Lists the values of one search facet, each with a checkbox and result count, and records the
 * checked values in the static selectedFilters map keyed by facet name. setCategory fills the list
 * and sets selectedKey, and the checkbox state and click handling in getView both read
 * selectedKey. Because selectedFilters is static, checked values outlive this adapter and stay
 * across facet switches until other code changes the map.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.SearchFilterActivity;
import com.ralvotor.app.core.SearchAggregate;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchFilterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchAggregate> aggregates;
	private LayoutInflater inflater;
	/**
	 * Name of the facet currently listed. It stays null until setCategory finds a non-empty facet.
	 */
	private String selectedKey;
	// Checked filter values, keyed by facet name
	public static LinkedHashMap<String, ArrayList<String>> selectedFilters = new LinkedHashMap<String, ArrayList<String>>();
	public SearchFilterAdapter(SearchFilterActivity context,
		ArrayList<SearchAggregate> aggregates) {
		
		this.context = context;
		this.aggregates = aggregates;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public class ViewHolder{
		private TextView label;
		private CheckBox checkBox;
	}
	// Shows the aggregates of the facet at the selected position
	public void setCategory(LinkedHashMap<String,ArrayList<SearchAggregate>> currentFacetItems,int selectedPosition){
		// Rebuilds the list from the entry at selectedPosition, in the map's insertion order. A
		// null or empty facet leaves the list cleared and keeps the
		// previous selectedKey.
		aggregates.clear();
		// Example: keys A, B, C with selectedPosition 1 fill the list from B. A selectedPosition
		// past the last key leaves the list cleared without calling notifyDataSetChanged.
		int i = 0;
		for (String key : currentFacetItems.keySet()) {
			if(i == selectedPosition){
				if(currentFacetItems.get(key) != null && currentFacetItems.get(key).size() != 0){
					for(int j = 0 ;j < currentFacetItems.get(key).size();j++){
						this.aggregates.add(currentFacetItems.get(key).get(j));
						selectedKey = key;
					}
					this.notifyDataSetChanged();
				}else{
					this.notifyDataSetChanged();
					return;
				}
			}
			i++;
		}
	}
	@Override
	public int getCount() {
		return this.aggregates.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; rows read from aggregates directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		// Inflated on each call, but only used when convertView is null.
		View itemView = this.inflater.inflate(R.layout.search_content_listitem, null);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.label = (TextView) itemView.findViewById(R.id.tv_item);
			holder.checkBox = (CheckBox) itemView.findViewById(R.id.cbox);
			itemView.setTag(holder);
			convertView = itemView;

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A value with count above zero shows as "name (n results)" in black at size 16 with its
		// checkbox enabled. A zero count shows the bare name in grey at size 14 with the checkbox
		// disabled, so it cannot be picked.
		if (this.aggregates.get(position).getCount() >0) {
			holder.label.setText(this.aggregates.get(position).getName() + " (" + this.aggregates.get(position).getCount() + " results)");
			holder.checkBox.setEnabled(true);
			holder.label.setTextColor(Color.parseColor("#000000"));
			holder.label.setTextSize(16);
		} else {
			holder.label.setText(this.aggregates.get(position).getName());
			holder.checkBox.setEnabled(false);
			holder.label.setTextColor(Color.parseColor("#878787"));
			holder.label.setTextSize(14);
		}
		LinkedHashMap<String, ArrayList<String>> filter = selectedFilters;
		// Cleared first because a recycled row keeps its old check state. It is re-checked only
		// when getKey() is among the stored values for selectedKey.
		holder.checkBox.setChecked(false);
		if(filter.get(selectedKey) != null){
			for(String categeoryVal : filter.get(selectedKey)){
				
				if(this.aggregates.get(position).getKey().equals(categeoryVal)){
					holder.checkBox.setChecked(true);
				}
				
			};
		}
		// The listener is set on each bind so it captures this row's position and holder.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// isChecked already reflects the new state when onClick runs. A check appends this
				// value's key to the facet's list, creating the list if the facet has none yet.
				if(holder.checkBox.isChecked()){
					
					ArrayList<String> list = new ArrayList<String>();
					
					if(selectedFilters.get(selectedKey) == null)
						;
					else 
						list = selectedFilters.get(selectedKey);
					
					list.add(aggregates.get(position).getKey());
					
					selectedFilters.put(selectedKey, list);
				}else{
					
					// An uncheck removes matching keys from the facet's list. When the list
					// becomes empty, the facet is dropped from the map, so the map keeps only
					// facets with at least one checked value.
					String fieldQ = aggregates.get(position).getKey(); 
					
					for(int i = 0;i < selectedFilters.get(selectedKey).size();i++ )
						{if(selectedFilters.get(selectedKey).get(i).equals(fieldQ))
							selectedFilters.get(selectedKey).remove(i);
						}
					
					if(selectedFilters.get(selectedKey).size() == 0)
						selectedFilters.remove(selectedKey);
					
				}
				
			}
			
		});

		return convertView;
	}
}
