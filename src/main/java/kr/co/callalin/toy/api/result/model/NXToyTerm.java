/*
 * One term: id, agreement flag as an int, type, title and contents.
 */
package kr.co.callalin.toy.api.result.model;

public class NXToyTerm {
    public int termID;
    public int isAgree;
    public String type;
    public String title;
    public String contents;
}
