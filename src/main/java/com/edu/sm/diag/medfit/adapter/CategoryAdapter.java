/*
 * Shows a list of Category items as selectable tiles, each with a circle-cropped icon loaded by
 * Glide and a title. The adapter works on the caller's list and flips each item's selected flag in
 * place when a tile is tapped. It then tells the public listener which position changed and its
 * new state, and binding reads the same flag back so recycled rows show the current state.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.Category;
import com.edu.sm.diag.medfit.listeners.CategoryListener;
import com.edu.sm.diag.medfit.utilities.Fonts;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter
{
    /**
     * The caller's list itself rather than a copy, so selection flags set here are seen by whoever
     * passed it in; a null argument becomes an empty list.
     */
    private ArrayList<Category> items;
    private Context context;
    private RequestOptions options;

    /**
     * Receives the position and new selected state from toggleSelection on every tap, so assign it
     * before rows can be tapped.
     */
    public CategoryListener listener;

    public CategoryAdapter(ArrayList<Category> data, Context activity)
    {
        items = data != null ? data : new ArrayList<Category>();
        context = activity;

        // Built once and reused for every icon load so each icon is cropped to a circle.
        options = new RequestOptions()
                .circleCrop();
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_category_layout, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

        final Category category = items.get(position);

        // Restores the look from the stored flag because a recycled holder may still show another
        // item's state; selected rows are drawn at half opacity here.
        if (category.selected) {
            categoryHolder.icon.setAlpha(0.5F);
            categoryHolder.checkButton.setVisibility(View.VISIBLE);
        }
        else {
            categoryHolder.icon.setAlpha(1.0F);
            categoryHolder.checkButton.setVisibility(View.GONE);
        }

        // All four views of the row route to the same toggle, using the position captured at bind
        // time.
        categoryHolder.checkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSelection(categoryHolder, position);
            }
        });

        categoryHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(categoryHolder, position);
            }
        });

        categoryHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(categoryHolder, position);
            }
        });

        categoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(categoryHolder, position);
            }
        });

        Glide.with(context).load(category.count).apply(options).into(categoryHolder.icon);

        categoryHolder.title.setText(category.id);
        categoryHolder.title.setTypeface(Fonts.lightFont);
    }

    /**
     * Flips the stored flag first, then styles from the new value: a tap on unselected position 3
     * sets it true, dims the icon to 0.3 and reports (3, true), and a second tap reports (3,
     * false).
     */
    public final void toggleSelection(CategoryViewHolder holder, int position) {
        items.get(position).selected = !items.get(position).selected;
        if (items.get(position).selected)
        {
            holder.icon.setAlpha(0.3F);
            holder.checkButton.setVisibility(View.VISIBLE);

            listener.onSelectCategory(position, true);
        }
        else
        {
            holder.icon.setAlpha(1.0F);
            holder.checkButton.setVisibility(View.GONE);

            listener.onSelectCategory(position, false);
        }
    }

    public final static class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView title;
        protected ImageView icon;
        protected ImageButton checkButton;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_rv_cat);
            icon = itemView.findViewById(R.id.iv_rv_cat);
            checkButton = itemView.findViewById(R.id.ib_rv_cat);
        }
    }
}
