package com.edu.sm.diag.medfit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.data_models.VitalReading;
import com.edu.sm.diag.medfit.utilities.AppState;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;

/**
 * Shows a post: the stored feed of the notification row from_notif (push message), else the post
 * handed over in AppState.openedPost (feed, notifications list, link).
 */
public class ContentPageActivity extends AppCompatActivity {

    FeedItem post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_page);

        Toolbar toolbar = findViewById(R.id.toolbar_content);
        setSupportActionBar(toolbar);
        TextView titleView = toolbar.findViewById(R.id.tv_toolbar);
        titleView.setText(R.string.toolbar_title);
        titleView.setTypeface(Fonts.titleFont);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        VitalReading notification = new LocalDatabase(this).getNotification(getIntent().getIntExtra("from_notif", -1));
        post = (notification != null) ? notification.post : AppState.openedPost;
        if (post == null) {
            finish();
            return;
        }

        TextView title = findViewById(R.id.tv_cp_title);
        TextView tags = findViewById(R.id.tv_cp_tags);
        TextView content = findViewById(R.id.tv_cp_content);
        title.setText(post.author);
        title.setTypeface(Fonts.boldFont);
        // Tags are stored in the body separated by '$'
        tags.setText(post.body.replace("$", "   ").trim());
        tags.setTypeface(Fonts.boldFont);
        // thumb holds the article's content (HTML)
        content.setText(HelperMethods.htmlToSpanned(post.thumb));
        content.setTypeface(Fonts.bodyFont);

        ImageView image = findViewById(R.id.iv_cp_image);
        Glide.with(this).load(post.category.equals("article") ? post.date : post.imageUrl).into(image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomePage.openAfterOutsideLaunch(this);
    }
}
