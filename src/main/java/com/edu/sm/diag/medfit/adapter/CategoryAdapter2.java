/*
 * Shows Category entries as rows with a round image, a name and a checkbox, and lets the user pick
 * several of them. Selection lives in each entry's selected flag rather than in the views.
 * onBindViewHolder sets the checkbox from that flag, and a tap anywhere on the row runs
 * toggleSelection, which flips the flag and the checkbox together. The list is the caller's own
 * object, so the caller can read the picks from it afterwards.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.Category;
import com.edu.sm.diag.medfit.utilities.Fonts;

import java.util.ArrayList;

public final class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    private Context context;
    private ArrayList<Category> items;
    /**
     * Built once in the constructor and shared by every image load.
     */
    private RequestOptions glideOptions;

    /**
     * Flips the flag first and then mirrors it on the checkbox, so a recycled row that rebinds
     * later shows the same state. Only the given holder changes; no notify call is made.
     */
    public void toggleSelection(CategoryViewHolder holder, int position) {
        items.get(position).selected = !items.get(position).selected;
        if (items.get(position).selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        Category category = items.get(position);

        if (category.selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The holder and position are captured at bind time. A later rebind of this row replaces
        // this listener with one for the new position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(holder, position);
            }
        });


        // category.count is passed on with glideOptions, targeting this row's image view.
        Glide.with(context).load(category.count).apply(glideOptions).into(holder.image);
        holder.name.setText(category.id);
        holder.name.setTypeface(Fonts.lightFont);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_upload_category, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CategoryAdapter2(ArrayList<Category> items, Context context) {
        this.items = items;
        this.context = context;
        // cached on disk, gif animation switched off, cropped to a circle
        this.glideOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().circleCrop();
    }

    /**
     * Looks up the name, image and checkbox once per inflated single_upload_category row.
     */
    public static final class CategoryViewHolder extends RecyclerView.ViewHolder  {
        protected TextView name;
        protected ImageView image;
        protected CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_suc_name);
            image = (ImageView) itemView.findViewById(R.id.iv_suc_img);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_suc);

        }

    }
}
