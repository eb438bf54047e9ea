/*
 * Renders a mixed feed list in which FeedItem entries become content cards and Badge entries
 * become promotion banners, chosen by getItemViewType and matched in onCreateViewHolder and
 * onBindViewHolder. Content cards load a thumbnail with Glide and show up to three tags taken from
 * the item body. They read like and save state from LocalDatabase so the icons reflect earlier
 * actions. Card taps go either through the adapter's own onClick, which reads the row position
 * stored in each view's tag, or through per-bind listeners, and each ends in dispatchAction, which
 * forwards a code and the item to FeedItemListener. Banner taps report the badge level to
 * promoListener instead.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.Badge;
import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.listeners.FeedItemListener;
import com.edu.sm.diag.medfit.listeners.IndexListener;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public final class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    /**
     * View type ids returned by getItemViewType; the switch statements use them as case labels,
     * which works because they are compile-time constants.
     */
    private final int feedViewType = 101;
    private final int promoViewType = 201;

    /**
     * Holds FeedItem and Badge objects side by side; the list is used directly, so changes made by
     * the caller show at the next count or bind.
     */
    private ArrayList<Object> items;
    private Context context;

    private Drawable placeholder;
    private RequestOptions options;

    public FeedItemListener listener;
    public IndexListener promoListener;

    private Random random = new Random();

    UserSession session;
    LocalDatabase store;
    /**
     * Set once from the constructor; 2 turns the save control into a remove control, and 1 lets a
     * save tap mark the card as saved at once.
     */
    int mode;
    private final String logTag = "RV_Feeds";
    private boolean isFemale = false;

    public FeedAdapter(ArrayList<Object> data, Context activity, int rvMode)
    {
        items = data;

        session = new UserSession(activity);
        context = activity;
        mode = rvMode;

        // Also used as the error image, so a failed load shows the same picture as the loading
        // placeholder.
        placeholder = ContextCompat.getDrawable(context, R.drawable.ph_1);

        // Shared by every thumbnail load: results go into Glide's disk cache, are scaled to fit
        // inside the view, and are requested at high priority.
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ph_1)
                .error(placeholder)
                .fitCenter()
                .priority(Priority.HIGH);

        store = new LocalDatabase(activity);
        // Read once here, so a later gender change in the session is only seen by a new adapter.
        isFemale = (session.getGender() == 2);
    }

    @Override
    public final int getItemViewType(int position)
    {
        if (items.get(position) instanceof FeedItem)
            return feedViewType;
        else if (items.get(position) instanceof Badge)
            return promoViewType;
        else
            return -1;
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater itemInflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case feedViewType:
                View view = itemInflater.inflate(R.layout.single_feed_v2, parent, false);
                holder = new FeedViewHolder(view);
                break;

            case promoViewType:
                View promoView = itemInflater.inflate(R.layout.single_promotion_item, parent, false);
                holder = new PromoViewHolder(promoView);
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Switches on the holder's type rather than the list entry; both agree because the holder
        // was created from getItemViewType for this position.
        switch (holder.getItemViewType())
        {
            case feedViewType:
                final FeedViewHolder feedHolder = (FeedViewHolder) holder;
                FeedItem item = (FeedItem) items.get(position);

                feedHolder.titleText.setText(item.author);

                // Tags are stored in the body separated by '$'
                String[] tags = item.body.split("\\$");
                // Java's split drops trailing empty strings, so a body made only of '$' signs
                // gives no tags and hides all three views, while an empty body gives one empty
                // tag; "heart$diet" shows two tags and hides the third view.
                for (int i = 0; i < tags.length; i++)
                    tags[i] = HelperMethods.capitalizeWords(tags[i]);

                // All three are made visible first because a recycled holder may have had some
                // hidden by an item with fewer tags.
                feedHolder.tag1Text.setVisibility(View.VISIBLE);
                feedHolder.tag2Text.setVisibility(View.VISIBLE);
                feedHolder.tag3Text.setVisibility(View.VISIBLE);

                if (tags.length >= 3) {
                    feedHolder.tag1Text.setText(tags[0]);
                    feedHolder.tag2Text.setText(tags[1]);
                    feedHolder.tag3Text.setText(tags[2]);

                    // Each tag view stores "position$tag", for example "4$Diet" for row 4, and
                    // onClick splits it back apart; the tag text cannot itself contain '$' because
                    // the body was already split on it.
                    feedHolder.tag1Text.setTag(String.format(Locale.getDefault(), "%d$%s", position, tags[0]));
                    feedHolder.tag2Text.setTag(String.format(Locale.getDefault(), "%d$%s", position, tags[1]));
                    feedHolder.tag3Text.setTag(String.format(Locale.getDefault(), "%d$%s", position, tags[2]));
                }
                else if (tags.length == 2) {
                    feedHolder.tag1Text.setText(tags[0]);
                    feedHolder.tag2Text.setText(tags[1]);

                    feedHolder.tag1Text.setTag(String.format(Locale.getDefault(), "%d$%s", position, tags[0]));
                    feedHolder.tag2Text.setTag(String.format(Locale.getDefault(), "%d$%s", position, tags[1]));

                    feedHolder.tag3Text.setVisibility(View.GONE);
                }
                else if (tags.length == 1) {
                    feedHolder.tag1Text.setText(tags[0]);
                    feedHolder.tag1Text.setTag(String.format(Locale.getDefault(), "%d$%s", position, tags[0]));

                    feedHolder.tag2Text.setVisibility(View.GONE);
                    feedHolder.tag3Text.setVisibility(View.GONE);
                }
                else {
                    feedHolder.tag1Text.setVisibility(View.GONE);
                    feedHolder.tag2Text.setVisibility(View.GONE);
                    feedHolder.tag3Text.setVisibility(View.GONE);
                }

                // Images, gifs and any other category use imageUrl; the switch below replaces it
                // for articles and videos.
                String image = item.imageUrl;
                // The adapter's own onClick handles title, content, tag and share taps by view id.
                feedHolder.titleText.setOnClickListener(this);
                feedHolder.contentLayout.setOnClickListener(this);
                feedHolder.tag1Text.setOnClickListener(this);
                feedHolder.tag2Text.setOnClickListener(this);
                feedHolder.tag3Text.setOnClickListener(this);
                feedHolder.shareText.setOnClickListener(this);
                feedHolder.shareButton.setOnClickListener(this);

                switch (item.category) {
                    case "article":
                        image = item.date;
                        feedHolder.playButton.setImageResource(R.drawable.yt_read);
                        feedHolder.playButton.setVisibility(View.VISIBLE);
                        break;

                    case "gif":
                    case "image":
                        feedHolder.playButton.setVisibility(View.GONE);

                        // Images and gifs have no open action, so title and content taps are
                        // removed for them; other categories get the listeners back on their next
                        // bind.
                        feedHolder.titleText.setOnClickListener(null);
                        feedHolder.contentLayout.setOnClickListener(null);
                        break;

                    case "video":
                        feedHolder.playButton.setImageResource(R.drawable.yt_play);
                        feedHolder.playButton.setVisibility(View.VISIBLE);

                        // Full links use the item's own image, otherwise the link is a video id
                        if (item.link.startsWith("http://") || item.link.startsWith("https://"))
                            image = item.date;
                        else
                            image = context.getString(R.string.feed_yt_thumb_url, item.link);

                        break;
                }

                // thumbnail(0.1F) first shows a copy at one tenth of the size while the full image
                // loads.
                Glide.with(context).load(image).thumbnail(0.1F).apply(options).into(feedHolder.thumbnail);

                // Icons and the save label are reset to their defaults on every bind because holders
                // are recycled. The checks below then pick the active state.
                feedHolder.likeButton.setImageResource(R.drawable.ic_thumb_up_white_36dp);
                feedHolder.saveButton.setImageResource(R.drawable.ic_save_white_36dp);
                feedHolder.saveText.setText(R.string.feed_save_txt);

                if (mode == 2) {
                    feedHolder.saveText.setText(R.string.feed_remove_txt);
                    feedHolder.saveButton.setImageResource(R.drawable.ic_cancel_white_36dp);
                }
                else if (store.hasAction(item.extra, 2)) {
                    feedHolder.saveButton.setImageResource(R.drawable.ic_save_black_36dp);
                    feedHolder.saveText.setText(R.string.feed_saved_txt);
                }

                feedHolder.shareText.setText(item.likesText);
                // Action type 1 stored for item.extra marks a like. The "You & " prefix is added
                // unless viewsText already begins with "You", so a text that already names the
                // user is not doubled.
                if (store.hasAction(item.extra, 1)) {
                    String text = item.viewsText;

                    if (!text.startsWith("You"))
                        text = "You & " + text;

                    feedHolder.likesText.setText(text);

                    feedHolder.likeButton.setImageResource(R.drawable.ic_thumb_up_black_36dp);
                }
                else
                    feedHolder.likesText.setText(item.viewsText);

                feedHolder.titleText.setTypeface(Fonts.regularFont);
                feedHolder.tag1Text.setTypeface(Fonts.boldFont);
                feedHolder.tag2Text.setTypeface(Fonts.boldFont);
                feedHolder.tag3Text.setTypeface(Fonts.boldFont);
                feedHolder.likesText.setTypeface(Fonts.regularFont);
                feedHolder.saveText.setTypeface(Fonts.regularFont);
                feedHolder.shareText.setTypeface(Fonts.regularFont);

                // Stores the row position on each view so the shared onClick can cast the tag back
                // to an int.
                feedHolder.titleText.setTag(position);
                feedHolder.contentLayout.setTag(position);
                feedHolder.likesText.setTag(position);
                feedHolder.likeButton.setTag(position);
                feedHolder.saveText.setTag(position);
                feedHolder.saveButton.setTag(position);
                feedHolder.shareText.setTag(position);
                feedHolder.shareButton.setTag(position);

                // The card changes at once only when a user is logged in and no like is stored
                // yet, but dispatchAction(10) is sent in every case and the listener decides what
                // to record.
                feedHolder.likesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (session.isLoggedIn() && !store.hasAction(item.extra, 1)) {
                            String text = "You & " + item.viewsText;
                            feedHolder.likesText.setText(text);
                            feedHolder.likeButton.setImageResource(R.drawable.ic_thumb_up_black_36dp);
                        }
                        dispatchAction(10, position, null);
                    }
                });

                feedHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (session.isLoggedIn() && !store.hasAction(item.extra, 1)) {
                            String text = "You & " + item.viewsText;
                            feedHolder.likesText.setText(text);

                            feedHolder.likeButton.setImageResource(R.drawable.ic_thumb_up_black_36dp);
                        }
                        dispatchAction(10, position, null);
                    }
                });

                feedHolder.saveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only mode 1 shows the saved look on tap; in mode 2 the tap is passed on
                        // without changing the card.
                        if (session.isLoggedIn() && mode == 1) {
                            feedHolder.saveButton.setImageResource(R.drawable.ic_save_black_36dp);
                            feedHolder.saveText.setText(R.string.feed_saved_txt);
                        }
                        dispatchAction(2, position, null);
                    }
                });

                feedHolder.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (session.isLoggedIn() && mode == 1) {
                            feedHolder.saveButton.setImageResource(R.drawable.ic_save_black_36dp);
                            feedHolder.saveText.setText(R.string.feed_saved_txt);
                        }
                        dispatchAction(2, position, null);
                    }
                });

                break;

            case promoViewType:
                PromoViewHolder promoHolder = (PromoViewHolder) holder;
                // The badge level picks the banner: 100 is the quiz, 101 the profile, 103 the
                // diagnosis, and any other value the question and answer banner.
                final int promoType = ((Badge) items.get(position)).level;

                // Scale type and text visibility are reset on each bind because the level 103
                // branch changes both and holders are reused.
                promoHolder.promoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                promoHolder.promoText.setVisibility(View.VISIBLE);

                if (promoType == 100)
                {
                    promoHolder.quizLiveLayout.setVisibility(View.VISIBLE);
                    // nextInt(400) yields 0 to 399, so the shown live count ranges from 400 to 799
                    // and changes on every bind.
                    promoHolder.quizLiveText.setText(context.getString(R.string.fpromo_quiz_live, "" + (400 + random.nextInt(400))));

                    promoHolder.promoText.setText(R.string.fpromo_quiz_text);
                    promoHolder.promoClickText.setText(R.string.fpromo_quiz_click_text);
                    promoHolder.promoImage.setImageResource(R.drawable.promo_quiz_img);
                }
                else if (promoType ==101)
                {
                    promoHolder.quizLiveLayout.setVisibility(View.GONE);

                    promoHolder.promoText.setText(R.string.fpromo_profile_text);
                    promoHolder.promoClickText.setText(R.string.fpromo_profile_click_text);
                    promoHolder.promoImage.setImageResource(R.drawable.promo_profile_img);
                }
                else if (promoType ==103)
                {
                    if (!isFemale)
                        promoHolder.promoImage.setImageResource(R.drawable.promo_diag_m);
                    else
                        promoHolder.promoImage.setImageResource(R.drawable.promo_diag_f);

                    promoHolder.quizLiveLayout.setVisibility(View.GONE);
                    promoHolder.promoClickText.setText(R.string.fpromo_diag_click);
                    promoHolder.promoText.setVisibility(View.GONE);
                    promoHolder.promoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                else
                {
                    promoHolder.quizLiveLayout.setVisibility(View.GONE);

                    promoHolder.promoText.setText(R.string.fpromo_qna_text);
                    promoHolder.promoImage.setImageResource(R.drawable.promo_qna_img);
                    promoHolder.promoClickText.setText(R.string.fpromo_qna_click_text);
                }

                promoHolder.promoText.setTypeface(Fonts.regularFont);
                promoHolder.quizLiveText.setTypeface(Fonts.regularFont);
                promoHolder.promoClickText.setTypeface(Fonts.regularFont);

                // OR-ing keeps the existing flags and adds underline and fake bold; repeating it
                // on a recycled view changes nothing.
                promoHolder.promoClickText.setPaintFlags(promoHolder.promoClickText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
                promoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from the promo listener is caught and logged, so the tap
                        // does not propagate it.
                        try {
                            if (promoListener != null)
                                promoListener.onIndexChanged(promoType);
                        }
                        catch (Exception e) {
                            Log.e(logTag, "Promo Click Exception: " + e);
                        }
                    }
                });
        }
    }

    @Override
    public final void onClick(View view) {
        try {
            // Each handled view id maps to a local action code; the int cast relies on the
            // position stored in the tag during bind.
            switch (view.getId()) {
                case R.id.ib_sfv2_share:
                case R.id.tv_sfv2_share:
                    dispatchAction(11, (int) view.getTag(), null);
                    break;

                case R.id.cl_sfv2_content:
                case R.id.tv_sfv2_title:
                    dispatchAction(1, (int) view.getTag(), null);
                    break;

                case R.id.tv_sfv2_tag1:
                case R.id.tv_sfv2_tag2:
                case R.id.tv_sfv2_tag3:
                    // Tag views carry "position$tag"
                    String data = String.valueOf(view.getTag());

                    // The part before '$' gives the row and the part after gives the tag text, so
                    // "4$Diet" sends code 5 with position 4 and "Diet".
                    dispatchAction(5, Integer.valueOf(data.split("\\$")[0]), data.split("\\$")[1]);
                    break;
            }
        }
        catch (Exception e) {
            // A tag that does not parse or cast ends here, is logged, and the tap is dropped.
            Log.e(logTag, "V2 Onclick: " + e);
        }
    }

    // Maps a local action code to the code reported to the listener
    final void dispatchAction(int actionType, int position, String data)
    {
        // Every code is treated as a FeedItem action, so position must point at a FeedItem entry.
        FeedItem item = (FeedItem) items.get(position);

        switch (actionType) {
            // Opening an item reports two events in order: code 4 with an empty string, then code
            // 1 with null.
            case 1:
                listener.onFeedItemClick(4, item, "");
                listener.onFeedItemClick(1, item, null);

                break;

            case 10:
                listener.onFeedItemClick(10, item, null);
                break;

            case 2:
                listener.onFeedItemClick(2, item, null);
                break;

            case 11:
                listener.onFeedItemClick(11, item, null);
                break;

            // Codes 5, 6 and 7 all report 13 with the tag text; any code not listed reports
            // nothing.
            case 5:
            case 6:
            case 7:
                listener.onFeedItemClick(13, item, data);
                break;
        }
    }

    /**
     * Looks up the card's views once per inflated row so binds do not search the view tree.
     */
    public final static class FeedViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleText, tag1Text, tag2Text, tag3Text, likesText;
        TextView saveText, shareText;

        RelativeLayout contentLayout;

        ImageButton playButton, likeButton, saveButton, shareButton;

        ImageView thumbnail;

        FeedViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_sfv2_title);
            tag1Text = itemView.findViewById(R.id.tv_sfv2_tag1);
            tag2Text = itemView.findViewById(R.id.tv_sfv2_tag2);
            tag3Text = itemView.findViewById(R.id.tv_sfv2_tag3);

            likesText = itemView.findViewById(R.id.tv_sfv2_likes);
            saveText = itemView.findViewById(R.id.tv_sfv2_save);
            shareText = itemView.findViewById(R.id.tv_sfv2_share);

            contentLayout = itemView.findViewById(R.id.cl_sfv2_content);

            playButton = itemView.findViewById(R.id.ib_sfv2_play);
            likeButton = itemView.findViewById(R.id.ib_sfv2_like);
            saveButton = itemView.findViewById(R.id.ib_sfv2_save);
            shareButton = itemView.findViewById(R.id.ib_sfv2_share);

            thumbnail = itemView.findViewById(R.id.iv_sfv2_ph);
        }
    }

    /**
     * Looks up the banner's views once per inflated promotion row.
     */
    public final static class PromoViewHolder extends RecyclerView.ViewHolder
    {
        TextView promoClickText, promoText, quizLiveText;
        RelativeLayout quizLiveLayout;

        ImageView promoImage;

        PromoViewHolder(View itemView) {
            super(itemView);

            promoClickText = itemView.findViewById(R.id.ftv_proo_click_text);
            promoText = itemView.findViewById(R.id.ftv_promo_text);
            quizLiveText = itemView.findViewById(R.id.ftv_quiz_live_text);

            quizLiveLayout = itemView.findViewById(R.id.flyt_quiz_live);

            promoImage = itemView.findViewById(R.id.fiv_promo_img);
        }
    }
}
