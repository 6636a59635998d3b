/*
 * Carries one answer option of a question point through a Parcel, so it can be nested inside a
 * SurveyQuestionSurveyPoint parcel along with the comment typed for it. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them: id, option text, comment flag,
 * comment.
 */
package com.talsano.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;

/** One option of a question point; addingComment options take a free-text comment. */
public class QuestionPointAnswer implements Parcelable {
    public long id;
    public String possibleAnswer;
    public boolean addingComment;
    /** The comment the user typed (not sent by the API). */
    public String comment;

    public QuestionPointAnswer() {
    }

    protected QuestionPointAnswer(Parcel in) {
        id = in.readLong();
        possibleAnswer = in.readString();
        // The boolean travels as an int, and any nonzero value reads back as true, matching the 1
        // or 0 written below.
        addingComment = in.readInt() != 0;
        comment = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(possibleAnswer);
        dest.writeInt(addingComment ? 1 : 0);
        dest.writeString(comment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionPointAnswer> CREATOR = new Creator<QuestionPointAnswer>() {
        @Override
        public QuestionPointAnswer createFromParcel(Parcel in) {
            return new QuestionPointAnswer(in);
        }

        @Override
        public QuestionPointAnswer[] newArray(int size) {
            return new QuestionPointAnswer[size];
        }
    };
}
