/*
 * Holds a quoted sentence with its type, chapter and verse as strings; type has no getter and is
 * reachable only through the package-level field.
 */
package com.qualafen.muslime.model;

public class Quote {

    String sentence;
    String type;
    String chapter;
    String verse;

    public Quote(String sentence, String type, String chapter, String verse) {
        this.sentence = sentence;
        this.type = type;
        this.chapter = chapter;
        this.verse = verse;
    }

    public String getSentence() {
        return sentence;
    }

    public String getChapter() {
        return chapter;
    }

    public String getVerse() {
        return verse;
    }
}
