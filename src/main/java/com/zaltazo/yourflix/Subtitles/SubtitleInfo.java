/*
 * Copies three fields of one search result's map into strings fixed at construction.
 */
package com.zaltazo.yourflix.Subtitles;

import java.util.Map;

/**
 * One result of an OpenSubtitles search.
 */
public class SubtitleInfo {
    private final String subFileName;
    private final String languageName;
    private final String subDownloadLink;

    public SubtitleInfo(Map<?, ?> data) {
        // String.valueOf turns a missing key into the text "null", so the getters never return
        // null.
        subFileName = String.valueOf(data.get("SubFileName"));
        languageName = String.valueOf(data.get("LanguageName"));
        subDownloadLink = String.valueOf(data.get("SubDownloadLink"));
    }

    public String getSubFileName() {
        return subFileName;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getSubDownloadLink() {
        return subDownloadLink;
    }
}
