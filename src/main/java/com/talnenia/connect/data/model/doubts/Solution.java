/*
 * One answer to a doubt, with public fields that all start non-null. answeredBy reuses
 * Doubt.Person.
 */
package com.talnenia.connect.data.model.doubts;

/** One answer to a doubt. */
public class Solution {
    public String _id = "";
    public String solution = "";
    public String image = "";
    public String created_at = "";
    public Doubt.Person answeredBy = new Doubt.Person();
}
