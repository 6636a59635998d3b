/*
 * Checks that each chat and Q&A list item reports a fixed view type, that file and image items
 * keep their subtitle and position, and that a quiz answer is checked against the bank entry with
 * the same question id.
 */
package com.belrozo.videobox.chat.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.Answer;
import com.belrozo.videobox.Question;
import com.belrozo.videobox.QuestionBank;
import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;
import com.belrozo.videobox.fragment.meeting.qa.item.QAIndexedItem;
import com.belrozo.videobox.fragment.meeting.qa.item.QAPositionedItem;
import org.junit.Test;

/** Typed list items of the chat and Q&A lists, and the quiz answer check. */
public class ChatItemTest {
    // Each item reports its view type however it is built, and a quiz answer is checked against the bank
    @Test
    public void itemsCarryTheirTypeAndQuizAnswersAreChecked() {
        assertEquals(1, new ButtonItem("OK").getItemType());
        assertEquals(7, new CountItem("Votes").getItemType());
        assertEquals(3, new LinkItem("Link").getItemType());
        assertEquals(6, new NamedItem("Name").getItemType());
        assertEquals(2, new TextItem("Text").getItemType());
        assertEquals("sub", new FileItem("File", null, "sub").getSubtitle());
        assertEquals(4, new ImageItem("Img", null, null, null, false, 0, 4).getPosition());

        QuestionBank bank = new QuestionBank().add(new Question("q1", false, new Answer("Paris")));
        QuizItem quiz = new QuizItem("Capital of France?", new Answer("paris"), "q1");
        // The answer text matches the bank apart from case, yet the check is false while the item
        // is not marked answered.
        assertFalse(quiz.isCorrect(bank));
        quiz.setAnswered(true);
        // Now true, so matching "paris" to "Paris" does not depend on letter case.
        assertTrue(quiz.isCorrect(bank));
        assertFalse(new QuizItem("?", new Answer("Lyon"), "q1").isCorrect(bank));

        ZoomQAQuestion q = new ZoomQAQuestion("id1", "When is the break?");
        // Q&A items share the numbering of the chat items: 7 as for CountItem and 3 as for
        // LinkItem.
        assertEquals(7, new QAIndexedItem("t", q, 0).getItemType());
        assertEquals(3, new QAPositionedItem("t", q, 2).getItemType());
    }
}
