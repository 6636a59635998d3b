package com.talnenia.connect.model.practice.chapter;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RespChapter {
    @SerializedName("subjectData")
    private SubjectData subjectData;

    public SubjectData getSubjectData() {
        return subjectData;
    }

    public void setSubjectData(SubjectData subjectData) {
        this.subjectData = subjectData;
    }

    public static class SubjectData {
        @SerializedName("chapters")
        private List<ChaptersItem> chapters;

        public List<ChaptersItem> getChapters() {
            return chapters;
        }

        public void setChapters(List<ChaptersItem> chapters) {
            this.chapters = chapters;
        }

        public static class ChaptersItem {
            @SerializedName("name")
            private String name;
            @SerializedName("_id")
            private String _id;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }
        }
    }
}
