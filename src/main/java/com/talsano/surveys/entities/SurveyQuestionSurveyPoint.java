/*
 * Holds one question of a survey and flattens it into a Parcel, nesting its options through
 * QuestionPointAnswer.CREATOR and putting its scale labels behind a presence flag. A Parcel has no
 * field names, so reading and writing must stay in the same order. A new field has to go at the
 * same spot in both the Parcel constructor and writeToParcel.
 */
package com.talsano.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A question of a survey: its type ("single" or "smiley_scale"), text, options and settings. */
public class SurveyQuestionSurveyPoint implements Parcelable {
    public long id;
    public String type;
    public String content;
    public boolean randomizeOptions;
    public List<QuestionPointAnswer> answers;
    /**
     * May be null; it is parcelled only when present.
     */
    public Settings settings;

    /** Labels at the two ends of a scale. */
    public static class Settings {
        public String leftText;
        public String rightText;
    }

    public SurveyQuestionSurveyPoint() {
    }

    protected SurveyQuestionSurveyPoint(Parcel in) {
        id = in.readLong();
        type = in.readString();
        content = in.readString();
        randomizeOptions = in.readInt() != 0;
        // Rebuilds the options with the nested type's CREATOR, mirroring writeTypedList; a null
        // list written there comes back as null.
        answers = in.createTypedArrayList(QuestionPointAnswer.CREATOR);
        // A 1 here means two label strings follow. With 0 nothing follows and settings stays null,
        // so a Settings object with both labels null survives the round trip as an object, not as
        // null.
        if (in.readInt() != 0) {
            settings = new Settings();
            settings.leftText = in.readString();
            settings.rightText = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeString(content);
        dest.writeInt(randomizeOptions ? 1 : 0);
        dest.writeTypedList(answers);
        // The presence flag goes first so the reader knows whether two strings follow.
        dest.writeInt(settings != null ? 1 : 0);
        if (settings != null) {
            dest.writeString(settings.leftText);
            dest.writeString(settings.rightText);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurveyQuestionSurveyPoint> CREATOR = new Creator<SurveyQuestionSurveyPoint>() {
        @Override
        public SurveyQuestionSurveyPoint createFromParcel(Parcel in) {
            return new SurveyQuestionSurveyPoint(in);
        }

        @Override
        public SurveyQuestionSurveyPoint[] newArray(int size) {
            return new SurveyQuestionSurveyPoint[size];
        }
    };
}
