/*
 * Static string helpers for display names and URL paths.
 */
package com.zaltazo.yourflix.Utils;

public class TextUtils {
    /**
     * Turns a file name into readable text: My_Movie-2010.part.mkv becomes My Movie 2010 part.mkv,
     * because dashes, underscores and every dot but the last become spaces and runs of spaces
     * collapse.
     */
    public static String fileNameVisualReplace(String input){
        if(input == null){
            return "";
        }
        input = input.replace("/", "");
        input = input.replace("-", " ");
        input = input.replace("_", " ");
        // The index stays valid in the StringBuilder because the replacements that follow keep the
        // length; slashes are removed before it is taken.
        int lastIndex = input.lastIndexOf(".");
        input = input.replace(".", " ");
        StringBuilder sb = new StringBuilder(input);
        if(lastIndex != -1) {
            sb.setCharAt(lastIndex, '.');
        }
        input = sb.toString();
        input = input.replaceAll("( +)", " ");
        return input.trim();
    }

    public static String getFileNameString(String url) {
        if(url.endsWith("/")){
            int index = url.lastIndexOf("/");
            url = url.substring(0, index);
        }
        int index = url.lastIndexOf('/');
        if(index > 0){
            url = url.substring(index + 1);
        }
        return url;
    }

    public static String getParentString(String url) {
        int index = url.lastIndexOf('/');
        if(index >= 0 && index == (url.length() - 1)){
            url = url.substring(0, index);
            index = url.lastIndexOf('/');
        }
        if(index > 0){
            url = url.substring(0, index);
        }
        if(!url.endsWith("/")){
            url += "/";
        }
        if(url.length() > 6){
            return url;
        }
        return "smb://";
    }
}
