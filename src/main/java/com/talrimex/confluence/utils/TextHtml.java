package com.talrimex.confluence.utils;

import com.opensymphony.util.TextUtils;

public class TextHtml {

    /**
     * Make plain text safe to place in HTML markup
     *
     */
    public static String text2html(String text) {
        return TextUtils.htmlEncode(text);
    }
}
