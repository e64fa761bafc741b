package com.briribex.kmpdfkit.textselector.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A text line of a page: its words and vertical bounds in page units.
 */
public class ShowLine {

    public List<ShowWord> characterArr = new ArrayList<ShowWord>();
    public float LineTop = 0;
    public float LineBottom = 0;

    /**
     * The words joined by single spaces, CJK words without spaces.
     */
    public String getLineData() {
        StringBuilder builder = new StringBuilder();
        if (characterArr != null) {
            for (int i = 0; i < characterArr.size(); i++) {
                ShowWord w = characterArr.get(i);
                if (i > 0 && !w.isChinese() && !characterArr.get(i - 1).isChinese()) {
                    builder.append(' ');
                }
                builder.append(w.getWordData());
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getLineData();
    }
}
