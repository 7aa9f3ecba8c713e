/*
 * Binds a list of ContentItem notifications to rows that show a title, the author with a relative
 * time, and an optional image loaded through AQuery. The context must be a NotificationActivity
 * because the constructor casts it and both row actions call back into it. Tapping a row calls
 * onNotificationClick with the row position. Tapping the delete icon calls deleteNotification with
 * the rank stored in that view's tag. setItems swaps the list without calling
 * notifyDataSetChanged, so the caller must refresh the view.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.NotificationActivity;
import com.ralvotor.app.core.ContentItem;

import app.account.RwHelper;

import java.util.ArrayList;
import java.util.Date;

public class NotificationAdapter extends BaseAdapter 
{
	private Context context;
	private NotificationActivity activity;

	ArrayList<ContentItem> items;
	private final AQuery imageLoader;
	
	public NotificationAdapter(Context context,ArrayList<ContentItem> list,int location) {
		this.context = context;
        // Throws ClassCastException when the context is not a NotificationActivity.
        this.activity = (NotificationActivity) context;
        imageLoader =  new AQuery(this.context);
		this.items = list;
	}
	
	public void setItems(ArrayList<ContentItem> items)
	{
		this.items = items;
		
	}
	
	public class ViewHolder{
		private RelativeLayout container;
		private RelativeLayout overlay;
		private ImageView image;
		private TextView nameView;
		private TextView priceView;
		private ImageView deleteButton;
	}

	@Override
	public int getCount() {
		return items.size(); 
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the ContentItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A row is inflated on every call, but it is only used when no recycled view is passed in;
		// a recycled view keeps its existing holder through its tag.
		View vi = inflater.inflate(R.layout.notification_item, null);

		final ViewHolder holder;

		if (view == null) {

			holder = new ViewHolder();
            holder.container = (RelativeLayout) vi.findViewById(R.id.rlContainer);
            holder.overlay = (RelativeLayout) vi.findViewById(R.id.rl_bl);
            holder.image = (ImageView) vi.findViewById(R.id.iv_item_image);
            holder.nameView = (TextView) vi.findViewById(R.id.tv_item_name);
            holder.priceView = (TextView) vi.findViewById(R.id.tv_item_price);

            holder.deleteButton = (ImageView) vi.findViewById(R.id.iv_delete);
			vi.setTag(holder);
			view = vi;
		}else 
			holder = (ViewHolder)view.getTag();
		// The notification id is kept on the row views for the click and delete actions
        holder.container.setTag(items.get(position).getRank());
        holder.deleteButton.setTag(items.get(position).getRank());
        String title = items.get(position).getSubtitle();
		String author = items.get(position).getAuthor();
		// The image URL for the row is read from the item's description.
		String url = items.get(position).getDescription();
		long timestamp = items.get(position).getTimestamp();

		holder.nameView.setText(title);
		// Author and relative time are joined by two spaces, e.g. "Desk  5 minutes ago"; a null
		// author prints as "null".
		holder.priceView.setText(author + "  " + RwHelper.formatRelativeTime(new Date(timestamp)));

		// The image and overlay are shown only for a non-null, non-empty URL that is not the
		// literal "false". In every other case both are hidden, so a recycled row does not keep
		// the image area from the earlier item.
		if(url != null && !url.equals("") && !url.equals("false")){
			holder.overlay.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.VISIBLE);

			// id() points AQuery at this row's ImageView before image() starts the load. The
			// arguments turn on memory and file caching and set no target width and no fallback
			// image.
			imageLoader.id(holder.image);
			imageLoader.image(url, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus response) {

					// The bitmap is shown only when response.getCode() is 200 and cropBitmapHalf returns
					// non-null. Otherwise the view keeps its current image.
					if (response.getCode() == 200) {
						Bitmap myBitmap = RwHelper.cropBitmapHalf(bitmap);
						if (myBitmap != null){
							holder.image.setImageBitmap(myBitmap);
						}
					}
				}
			});

		}
		else{
			holder.image.setVisibility(View.GONE);
			holder.overlay.setVisibility(View.GONE);
		}
				
		holder.container.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Position is captured when the row is bound, so the click reports the index this
				// row showed at that time.
				activity.onNotificationClick(position);
			}
		});
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The tag holds the rank set in getView. Its string form must parse as an int, or
				// parseInt throws NumberFormatException.
				int id = Integer.parseInt(v.getTag().toString());
				activity.deleteNotification(id);
			}
		});
		return view;
	}
}
