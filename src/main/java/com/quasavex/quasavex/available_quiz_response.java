package com.quasavex.quasavex;

/**
 * One quiz of the "newQuiz" collection, as Home's list shows it; fields are named as the
 * document's fields.
 */
public class available_quiz_response {

    private String date, month, startTime, title, started, quiz_id;
    /**
     * Only these two are numbers in the document; date, started and the rest are text, for example
     * date "12".
     */
    private long amount, entryFee;

    /**
     * The no-argument constructor lets Firestore build the object and fill its fields by name from
     * the document.
     */
    public available_quiz_response() {
    }

    public String getDate() {
        return date;
    }

    public String getMonth() {
        return month;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public long getEntryFee() {
        return entryFee;
    }

    public String getStarted() {
        return started;
    }

    public String getQuiz_id() {
        return quiz_id;
    }
}
