/*
 * One question of a quiz, with its key, text, options, hint, audio, type codes, compulsory flag
 * and maximum value. Every field except quizId is public and mutable after construction, and
 * toString is the only place quizId is read.
 */
package com.edu.sm.diag.medfit.data_models.diagnosis;

public final class QuizEntry {

    public String key;
    private String quizId;
    public int qtype;
    public String question;
    public String hint;
    public int ptype;
    public String options;
    public String audio;
    public boolean compulsory;
    public int maxVal;


    /**
     * The parameter order differs from the field order: quizId comes before key, and several
     * neighbouring String and int parameters share a type. Swapped arguments therefore compile
     * without error and are stored silently.
     */
    public QuizEntry(String quizId, String key, String question, String options,
                     String hint, int qtype, boolean compulsory,int maxVal,String audio,int ptype) {

        this.key = key;
        this.question = question;
        this.quizId = quizId;
        this.hint = hint;
        this.qtype = qtype;
        this.compulsory = compulsory;
        this.maxVal = maxVal;
        this.audio = audio;
        this.options = options;
        this.ptype = ptype;
    }

    /**
     * Lists key, quiz id, question, audio, qtype, ptype and maxVal, with blank lines before and
     * after. hint, options and compulsory are left out.
     */
    @Override
    public String toString() {

        // A null field is appended as the text "null", so the method does not throw on missing
        // values.
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("Qkey - ");
        sb.append(key);
        sb.append("\n");
        sb.append("Quiz ID - ");
        sb.append(quizId);
        sb.append("\n");
        sb.append("Question - ");
        sb.append(question);
        sb.append("\n");
        sb.append("Audio - ");
        sb.append(audio);
        sb.append("\n");
        sb.append("Qtype - ");
        sb.append(qtype);
        sb.append("\n");
        sb.append("Ptype - ");
        sb.append(ptype);
        sb.append("\n");
        sb.append("Max val- ");
        sb.append(maxVal);
        sb.append("\n\n");

        return sb.toString();
    }
}
