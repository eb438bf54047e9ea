package com.edu.sm.diag.medfit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.DiagnosticActivity;
import com.edu.sm.diag.medfit.data_models.diagnosis.Quiz;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.database.DiagnosticsDatabase;

import java.util.ArrayList;

/**
 * The diagnosis tab (type 102): the stored diagnostic quizzes, those not given first; a tap opens
 * the quiz. The list is read again on every resume, so a quiz just given moves down.
 */
public class DiagnosisFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis, container, false);
        recyclerView = view.findViewById(R.id.rv_diagnoses);
        emptyText = view.findViewById(R.id.tv_no_diag);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<Quiz> diagnoses = new DiagnosticsDatabase(getContext()).getAllDiagnoses();
        emptyText.setVisibility(diagnoses.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new DiagnosisAdapter(diagnoses));
    }

    private final class DiagnosisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Quiz> diagnoses;

        DiagnosisAdapter(ArrayList<Quiz> diagnoses) {
            this.diagnoses = diagnoses;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_diagnosis_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Quiz quiz = diagnoses.get(position);
            TextView title = holder.itemView.findViewById(R.id.tv_diag_title);
            title.setTypeface(Fonts.boldFont);
            title.setText(quiz.title);
            ((TextView) holder.itemView.findViewById(R.id.tv_diag_details)).setText(quiz.details);
            holder.itemView.findViewById(R.id.tv_diag_given).setVisibility(quiz.isGiven ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), DiagnosticActivity.class).putExtra("dqid", quiz.key));
                }
            });
        }

        @Override
        public int getItemCount() {
            return diagnoses.size();
        }
    }
}
