/*
 * Builds the Q/A list and its search box from one read of the local database. The same question
 * list feeds the RecyclerView through QaAdapter, and its names fill questionTexts, which stays
 * index-aligned with the list rows. A chosen suggestion is mapped back to a row by its text, and
 * the list scrolls there. Both a pick and the search box's back action end in leaveSearch, which
 * drops focus and hides the keyboard.
 */
package com.edu.sm.diag.medfit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.adapter.QaAdapter;
import com.edu.sm.diag.medfit.adapter.SuggestionAdapter;
import com.edu.sm.diag.medfit.data_models.UserProfile;
import com.edu.sm.diag.medfit.listeners.ActionListener;
import com.edu.sm.diag.medfit.my_views.CustomAutoCompleteTextView;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;

import java.util.ArrayList;

/**
 * The Q/A tab (type 100): the stored questions (type 1; the user's own are type 2), and a search
 * box suggesting their texts. Picking a suggestion scrolls the list to that question.
 */
public class QnaFragment extends Fragment {
    private RecyclerView recyclerView;
    private CustomAutoCompleteTextView searchBox;
    /**
     * Index i holds the name of row i of the RecyclerView, and the click handler relies on this
     * alignment.
     */
    private final ArrayList<String> questionTexts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qna, container, false);
        ArrayList<UserProfile> questions = new LocalDatabase(getContext()).getQuestions(1);
        // The field outlives the view, so without this clear a second onCreateView would append a
        // second copy and shift every index used for scrolling.
        questionTexts.clear();
        for (UserProfile question : questions)
            questionTexts.add(question.name);

        recyclerView = view.findViewById(R.id.rv_qna);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new QaAdapter(questions, getContext(), 1));

        searchBox = view.findViewById(R.id.actv_qna_search);
        searchBox.setTypeface(Fonts.regularFont);
        // The adapter filters its own copy, so the list positions stay those of questionTexts.
        searchBox.setAdapter(new SuggestionAdapter(getContext(), new ArrayList<>(questionTexts)));
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // position counts within the filtered suggestions, not the full list, so it is
                // turned into text first; with 2 of 10 questions matching, position 1 is the
                // second match.
                String picked = (String) searchBox.getAdapter().getItem(position);
                // indexOf returns the first row with that text, so duplicate question names always
                // scroll to the first one.
                recyclerView.scrollToPosition(questionTexts.indexOf(picked));
                leaveSearch();
            }
        });
        searchBox.setBackPressed(new ActionListener() {
            @Override
            public void onAction() {
                leaveSearch();
            }
        });
        return view;
    }

    private void leaveSearch() {
        searchBox.clearFocus();
        InputMethodManager keyboard = (InputMethodManager) searchBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }
}
