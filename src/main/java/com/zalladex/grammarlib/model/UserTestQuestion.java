/*
 * Holds one answered question of a test as plain fields: the question and its intro, the given and
 * correct answers, whether it was answered correctly, the time taken, an explanation, and links to
 * its question set and its test. It has no behaviour of its own. UserTest.persistWithQuestions
 * sets testId on each question just before inserting it.
 */
package com.zalladex.grammarlib.model;

/**
 * One answered question of a test.
 */
public class UserTestQuestion {
    /**
     * Zero until UserTest.persistWithQuestions copies the owning test's row id into it just before
     * the insert.
     */
    private int testId;
    private String question;
    /**
     * Separate from isCorrect and correctAnswer. setCorrect is overloaded: setCorrect(String)
     * writes this field and setCorrect(boolean) writes isCorrect, and the type of the argument
     * picks which one.
     */
    private String correct;
    private String answer;
    private long duration;
    private boolean isCorrect;
    private String correctAnswer;
    private int questionId;
    private String questionSetCode;
    private String explanation;
    private String questionIntro;
    private boolean numLocalizationEnabled;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    /**
     * Writes isCorrect, not the String field correct. A call such as setCorrect(null) can never
     * land here, because null cannot be a primitive boolean and so selects setCorrect(String).
     */
    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionSetCode() {
        return questionSetCode;
    }

    public void setQuestionSetCode(String questionSetCode) {
        this.questionSetCode = questionSetCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getQuestionIntro() {
        return questionIntro;
    }

    public void setQuestionIntro(String questionIntro) {
        this.questionIntro = questionIntro;
    }

    public boolean isNumLocalizationEnabled() {
        return numLocalizationEnabled;
    }

    public void setNumLocalizationEnabled(boolean numLocalizationEnabled) {
        this.numLocalizationEnabled = numLocalizationEnabled;
    }
}
