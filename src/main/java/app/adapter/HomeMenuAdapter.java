/*
 * Feeds a RecyclerView drawer menu whose position 0 is a header with the user's name, email,
 * avatar and a settings icon, while positions 1 to titles.length show titles[position-1] beside
 * icons[position-1]. getItemViewType picks the row type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it and attaches click handlers that start activities or call
 * methods on the hosting MyActivity. Item rows whose icon is 0 are styled as grey section labels,
 * and the shared firstItem flag gives only the first such row bound a separator and extra padding.
 * Each ViewHolder records its row's layout defaults so that a recycled row can be put back to
 * them.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.viewerlib.ViewerSettings;
import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.AboutActivity;
import com.ralvotor.app.activity.AllClipsActivity;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.LastReadActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.MyActivity;
import com.ralvotor.app.activity.SettingsActivity;
import com.ralvotor.app.activity.ShareAppActivity;
import com.ralvotor.app.activity.UserProfileActivity;
import com.ralvotor.app.activity.WebLoginWithQRCode;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.views.MyTextView;

import app.account.RwHelper;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder> {
    private final Context context;
    private final String[] titles;
    /**
     * Read with the same index as titles, so it needs at least titles.length entries; an entry of
     * 0 marks a section label that has no icon.
     */
    private final int[] icons;
    private final String userName;
    private final String userEmail;
    private final String userImageUrl;
    /**
     * Shared by every row: it starts true and is cleared the first time an icon-less row is bound.
     * Only that bind shows the separator and padding, and because nothing sets it back to true, a
     * later rebind of the same row hides its separator.
     */
    boolean firstItem = true;
    /**
     * The context is cast to MyActivity when a row is clicked, so it must be that activity.
     */
    public HomeMenuAdapter(String[] titles, int[] icons, String userName, String userEmail, String userImageUrl, Context context){
        this.titles = titles;
        this.icons  = icons;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userImageUrl = userImageUrl;
        this.context = context;
    }
    /**
     * A null url leaves the view as it is. "default" in any letter case shows the bundled
     * default_profile drawable. Any other url goes through AQuery, and the cache is checked under
     * the WebP cache form of the url.
     */
    private void loadProfileImage(ImageView imageView, String url) {
        if(url == null) return;
        if(url.equalsIgnoreCase("default")){
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_profile));
        } else{
            AbstractAQuery<AQuery> imageLoader = new AQuery(context);
            // When a bitmap exists under the WebP cache key, it is passed straight to image(...)
            // together with the plain url. Otherwise image(...) is called with a callback.
            if(imageLoader.getCachedImage(RwHelper.toWebpCacheUrl(url))!=null){
                Bitmap bmp = imageLoader.getCachedImage(RwHelper.toWebpCacheUrl(url));
                imageLoader.id(imageView);
                ((AQuery) imageLoader).image(url,true, true, 0, 0, bmp, 0, 0.0F);
            } else{
                imageLoader.id(imageView);
                ((AQuery) imageLoader).image(url,true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String imageUrl, ImageView view, Bitmap loadedBitmap, AjaxStatus response) {
                        // Only an HTTP 200 response sets the bitmap; any other code leaves the
                        // view showing what it already had.
                        if(response.getCode()==200){
                            imageView.setImageBitmap(loadedBitmap);
                        }
                    }
                });
            }
        }
    }
    /**
     * Header and item rows share this method and branch on the holder's stored viewType. userData
     * is read once per bind, and each item row click uses that captured value and the captured
     * position, so the destination table follows the login state at bind time. The avatar click
     * reads the login state again when it is clicked.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String userData = LoginPrefs.getUserData(context);
        if (holder.viewType==TYPE_ITEM) {
            holder.titleText.setText(titles[position-1]);
            // Icon rows restore every attribute that a section row may have changed, because a
            // recycled holder can carry the grey colour, the 16dp padding, a changed separator or
            // a hidden icon.
            if(icons[position-1] != 0) {
                holder.iconView.setImageResource(icons[position - 1]);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(holder.defaultSeparatorVisibility);
                holder.titleText.setTextColor(holder.defaultTextColors);
                holder.titleText.setPadding(holder.defaultPadding[0], holder.defaultPadding[1], holder.defaultPadding[2], holder.defaultPadding[3]);
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                if(firstItem){
                    holder.separatorView.setVisibility(View.VISIBLE);
                    // Converts 16dp to pixels, rounded to the nearest pixel: at density 2.0 this
                    // is 16*2+0.5 = 32.5, cast to 32; at density 1.5 it is 24.5, cast to 24.
                    final float scale = context.getResources().getDisplayMetrics().density;
                    int pixels = (int) (16 * scale + 0.5f);
                    // Only left and top receive the padding; right and bottom become 0.
                    holder.titleText.setPadding(pixels, pixels, 0, 0);
                    firstItem = false;
                } else holder.separatorView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                holder.titleText.setTextColor(context.getResources().getColor(R.color.grey));
            }
            // A new listener is set on every bind and replaces the one a recycled row carried.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyActivity)context).closeDrawer();
                    if(userData!=null){
                        // Logged-in table: position 5 opens the QR-code web login, and rate,
                        // feedback, share and about follow at positions 6 to 9.
                        switch (position){
                            case 1:
                                Intent iHomeActivity = new Intent(context, HomeActivity.class);
                                // SINGLE_TOP makes Android reuse the target activity, not stack a
                                // new copy, when it is already on top of the task.
                                iHomeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iHomeActivity);
                                break;
                            case 2:
                                Intent iLastReadActivity = new Intent(context, LastReadActivity.class);
                                iLastReadActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iLastReadActivity);
                                break;
                            case 3:
                                Intent iMyClipsActivity = new Intent(context, AllClipsActivity.class);
                                iMyClipsActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                iMyClipsActivity.putExtra("clip_source", "recent");
                                context.startActivity(iMyClipsActivity);
                                break;
                            case 4:
                                // Starts the viewer library's download service, so no intent or
                                // flag is built for this entry.
                                ViewerSettings.getInstance().startDownloadService(context);
                                break;

                            case 5:
                                Intent iWebLogin = new Intent(context, WebLoginWithQRCode.class);
                                iWebLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iWebLogin);
                                break;
                            case 6:
                                ((MyActivity)context).openRateUs();
                                break;
                            case 7:
                                ((MyActivity)context).openFeedback();
                                break;
                            case 8:
                                Intent iShareActivity = new Intent(context, ShareAppActivity.class);
                                iShareActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iShareActivity);
                                break;
                            case 9:
                                Intent iMyAboutUsActivity = new Intent(context, AboutActivity.class);
                                iMyAboutUsActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iMyAboutUsActivity);
                                break;
                        }
                    } else{
                        // Logged-out table: it has no web-login entry, so rate, feedback, share
                        // and about move up to positions 5 to 8. With the same titles array,
                        // logged-in position 9 and logged-out position 8 both open AboutActivity.
                        switch (position){
                            case 1:
                                Intent iHomeActivity = new Intent(context, HomeActivity.class);
                                iHomeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iHomeActivity);
                                break;
                            case 2:
                                Intent iLastReadActivity = new Intent(context, LastReadActivity.class);
                                iLastReadActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iLastReadActivity);
                                break;
                            case 3:
                                Intent iMyClipsActivity = new Intent(context, AllClipsActivity.class);
                                iMyClipsActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                iMyClipsActivity.putExtra("clip_source", "recent");
                                context.startActivity(iMyClipsActivity);
                                break;
                            case 4:
                                ViewerSettings.getInstance().startDownloadService(context);
                                break;
                            case 5:
                                ((MyActivity)context).openRateUs();
                                break;
                            case 6:
                                ((MyActivity)context).openFeedback();
                                break;
                            case 7:
                                Intent iShareActivity = new Intent(context, ShareAppActivity.class);
                                iShareActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iShareActivity);
                                break;
                            case 8:
                                Intent iMyAboutUsActivity = new Intent(context, AboutActivity.class);
                                iMyAboutUsActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(iMyAboutUsActivity);
                                break;
                        }
                    }
                }
            });
        }
        else {
            // The header takes its text and avatar from the values given to the constructor, not
            // from LoginPrefs.
            holder.nameText.setText(this.userName);
            holder.emailText.setText(this.userEmail);
            loadProfileImage(holder.avatarView, this.userImageUrl);
            // The name opens the login screen only if no user data is stored when the header is
            // bound; once set, the listener stays on the view.
            if(LoginPrefs.getUserData(context)==null){
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent iLoginActivity = new Intent(context, LoginActivity.class);
                        iLoginActivity.putExtra("load_home", true);
                        iLoginActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(iLoginActivity);
                    }
                });
            }
            holder.settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent iSettingsActivity = new Intent(context, SettingsActivity.class);
                    iSettingsActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(iSettingsActivity);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read when clicked, so the avatar follows a login or logout that happened
                    // after the header was bound.
                    String current = LoginPrefs.getUserData(context);
                    if(current==null){
                        Intent iLoginActivity = new Intent(context, LoginActivity.class);
                        iLoginActivity.putExtra("load_home", true);
                        iLoginActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(iLoginActivity);
                    }
                    else {
                        Intent iUserProfileActivity = new Intent(context, UserProfileActivity.class);
                        iUserProfileActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(iUserProfileActivity);
                    }

                }
            });
        }
    }
    @Override
    public HomeMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns TYPE_ITEM or TYPE_HEADER, so one of these two branches
        // matches for every row it produces.
        if (viewType==TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
            return new HomeMenuAdapter.ViewHolder(v,viewType,context);
        }
        else if (viewType==TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            return new HomeMenuAdapter.ViewHolder(v,viewType,context);
        }
        return null;
    }
    @Override
    public int getItemCount() {
        // One extra slot holds the header: five titles give six items, with the header at 0 and
        // the titles at 1 to 5.
        return titles.length+1;
    }
    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }
    private boolean isHeader(int position) {
        return position == 0;
    }
    /**
     * Returned by getItemViewType and stored in each ViewHolder so that binding can branch on the
     * row type.
     */
    private static final int TYPE_HEADER 	= 0;
    private static final int TYPE_ITEM 		= 1;
    /**
     * Holds the views of either row type. Only the fields for its own viewType are looked up; the
     * others stay null, so onBindViewHolder reads only the fields that match the holder's
     * viewType.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyTextView titleText, subtitleText;
        ImageView iconView;
        RelativeLayout rowLayout;
        Context context;
        MyTextView nameText;
        MyTextView emailText;
        ImageView settingsIcon;
        ImageView avatarView;
        View separatorView;
        ColorStateList defaultTextColors;
        int[] defaultPadding;
        int defaultSeparatorVisibility;
        final int viewType;
        public ViewHolder(View itemView,int viewType, Context context) {
            super(itemView);
            this.context = context;
            if (viewType==TYPE_ITEM) {
                titleText = (MyTextView) itemView.findViewById(R.id.rowText);
                subtitleText = itemView.findViewById(R.id.rowSubText);
                iconView = (ImageView) itemView.findViewById(R.id.rowIcon);
                rowLayout = (RelativeLayout) itemView.findViewById(R.id.llItem);
                separatorView = itemView.findViewById(R.id.viewSeparator);
                // Captured before any bind changes the row, so these are the layout's own values,
                // which icon rows restore.
                defaultTextColors = titleText.getTextColors();
                defaultPadding = new int[]{titleText.getPaddingLeft(), titleText.getPaddingTop(), titleText.getPaddingRight(), titleText.getPaddingBottom()};
                defaultSeparatorVisibility = separatorView.getVisibility();
                this.viewType = TYPE_ITEM;
            } else {
                nameText = (MyTextView) itemView.findViewById(R.id.name);
                emailText = (MyTextView) itemView.findViewById(R.id.email);
                avatarView = (ImageView) itemView.findViewById(R.id.circleView);
                settingsIcon = itemView.findViewById(R.id.ivSettings);
                this.viewType = TYPE_HEADER;
            }
        }
        /**
         * Shows a short toast with the holder's current adapter position.
         */
        @Override
        public void onClick(View v) {
            getAdapterPosition();
            Toast.makeText(context,"The Item Clicked is: "+getAdapterPosition(),Toast.LENGTH_SHORT).show();
        }
    }
}
