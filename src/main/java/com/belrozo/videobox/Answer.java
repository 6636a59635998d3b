package com.belrozo.videobox;

/** An answer in a chat quiz: its text. Read as getAnswerText() or getTextAnswer(). */
public class Answer {
    private final String text;
    public Answer(String text) { this.text = text; }
    public String getAnswerText() { return text; }
    public String getTextAnswer() { return text; }
    @Override
    public boolean equals(Object o) { return o instanceof Answer && java.util.Objects.equals(text, ((Answer) o).text); }
    @Override
    public int hashCode() { return text == null ? 0 : text.hashCode(); }
}
