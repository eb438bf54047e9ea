/*
 * Feeds a RecyclerView from a list of AuthToken answers. onCreateViewHolder inflates
 * single_user_answer_block and lets AnswerViewHolder look up its two text views once.
 * onBindViewHolder then only copies the two fields of the entry at that position and applies the
 * shared regular font. The item count is read straight from the caller's list.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.AuthToken;
import com.edu.sm.diag.medfit.utilities.Fonts;

import java.util.ArrayList;

/**
 * Shows AuthToken entries as answer rows: answeredBy fills the author view and answer the
 * content view.
 */
public final class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {

    /**
     * Kept by reference, not copied, so changes the caller makes show up only after the adapter is
     * notified of them.
     */
    private ArrayList<AuthToken> items;
    private Context context;


    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        AuthToken answer = items.get(position);
        holder.author.setText(answer.answeredBy);
        holder.content.setText(answer.answer);
        holder.author.setTypeface(Fonts.regularFont);
        holder.content.setTypeface(Fonts.regularFont);
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_user_answer_block, null);
        return new AnswerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AnswerAdapter(Context context, ArrayList<AuthToken> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Finds the content and author views once per inflated row, so rebinding a recycled row does
     * no view lookups.
     */
    public static final class AnswerViewHolder extends RecyclerView.ViewHolder {
        protected TextView content;
        protected TextView author;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            content = (TextView) itemView.findViewById(R.id.tv_ans_cont_rv);
            author = (TextView) itemView.findViewById(R.id.tv_ans_by_rv);
        }
    }
}
