/*
 * Lists the search filter menu labels from a string array. A tap on a row calls requestSearch on
 * the owning SearchFilterActivity with that row's position. setItems replaces the labels and
 * refreshes the list straight away.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvotor.app.R;
import com.ralvotor.app.activity.SearchFilterActivity;

public class SearchMenuAdapter extends BaseAdapter {
	
	private SearchFilterActivity activity;
	private LayoutInflater inflater;
	private String[] menuItems;
	
	public SearchMenuAdapter(SearchFilterActivity context, String[] menuItems) {	
		
		this.activity = context;
		this.menuItems = menuItems;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public class ViewHolder{
		private TextView label;
		public RelativeLayout itemLayout;
	}
	
	@Override
	public int getCount() {
		return menuItems.length;
	}
	
	public void setItems(String[] menuItems)
	{
		// The new array is replaced on the next line, so the adapter ends up holding the caller's
		// own array.
		this.menuItems = new String[menuItems.length];
		this.menuItems = menuItems;
		this.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		// Returns null; labels are read from menuItems directly.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; a reused row brings its holder
		// through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.search_menu_listitem, null);
			holder.label = (TextView) convertView.findViewById(R.id.tv_item);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.label.setText(this.menuItems[position]);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Position is captured at bind time, so it is the index of the label this row
				// showed.
				activity.requestSearch(position);
			}
		});
		return convertView;
	}
	
	

}
