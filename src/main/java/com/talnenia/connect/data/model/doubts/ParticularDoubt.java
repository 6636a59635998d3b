package com.talnenia.connect.data.model.doubts;

import java.util.ArrayList;
import java.util.List;

/** A doubt with its answers, as the reply screens show it. */
public class ParticularDoubt {
    public Data data = new Data();

    public static class Data {
        public String _id = "";
        public String title = "";
        public String description = "";
        public String image = "";
        public String created = "";
        public String created_at = "";
        public Doubt.Person askedBy = new Doubt.Person();
        public List<Solution> solutions = new ArrayList<>();
    }
}
