package com.talnenia.connect.data.model.doubts;

/** A doubt a student asked: text, optional image, who asked it and when. */
public class Doubt {
    private String _id = "";
    private String title = "";
    private String description = "";
    private String image = "";
    private String subject = "";
    private String chapter = "";
    private String created_at = "";
    private Person askedBy = new Person();

    public String getId() { return _id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImage() { return image; }
    public String getSubject() { return subject; }
    public String getChapter() { return chapter; }
    public String getCreated_at() { return created_at; }
    public Person getAskedBy() { return askedBy; }

    /** The user who asked or answered. */
    public static class Person {
        public String _id = "";
        public String name = "";
        public String avatar = "";

        public String getName() { return name; }
        public String getAvatar() { return avatar; }
    }
}
