/*
 * Shows one row per contact with the name, the email and an Invite button. A tap hands the email
 * to the host InviteFriendsActivity's sendInvite, so the adapter's context must be that activity
 * or the cast in the click handler throws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.viewerlib.utility.Logger;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.InviteFriendsActivity;
import com.ralvotor.app.core.KeyValue;

import java.util.ArrayList;

public class InviteFriendsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<KeyValue> friends;
	public static String TAG = "com.ralvotor.app.adapter.CustomListAdapterDialog";

	public InviteFriendsAdapter(Context context, ArrayList<KeyValue> friends) {
		this.friends = friends;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return friends.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row on each call. When convertView is present, that view is used instead with the
	 * holder already in its tag; otherwise the holder is filled from the new row and tagged.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logger.debug(TAG, "getview::");
		View view;
		KeyValue friend = this.friends.get(position);

		view = inflater.inflate(R.layout.invite_friends_item, null);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			holder.emailView = (TextView) view.findViewById(R.id.tv_friend_email);
			holder.nameView = (TextView) view.findViewById(R.id.tv_friend_name);
			holder.inviteButton = (Button) view.findViewById(R.id.btn_invitefriend);

			view.setTag(holder);

		} else {
			view = convertView;
		}
		holder = (ViewHolder) view.getTag();

		holder.emailView.setText(friend.getValue());
		holder.nameView.setText(friend.getKey());
        holder.inviteButton.setText("Invite");

		// Text, enabled state, tag and listener are set on every bind, so a recycled row never
		// keeps the previous contact's button; the tag carries the email that the click reads
		// back.
		holder.inviteButton.setEnabled(true);
        holder.inviteButton.setTag(friend.getValue());
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Logger.debug(TAG, "invitationid:" + view.getTag());
                ((InviteFriendsActivity) context).sendInvite(view.getTag().toString(), view, "fromcontact");


            }
        });

		return view;
	}

	public class ViewHolder {
		private TextView emailView;
		private TextView nameView;
		private Button inviteButton;

	}
}
