/*
 * Wraps search output in a data object that holds a list of keywords and a list of ItemResult
 * entries. All fields are public, and every field in ItemResult is a String except two booleans.
 */
package com.example.hunanwounicom.bean;

import java.util.List;

public class SearchResult {
    public SearchResultData data = new SearchResultData();

    /**
     * SearchResultData and ItemResult are inner (non-static) classes, so each needs an enclosing
     * instance, as in new SearchResult().new ItemResult(). data is created eagerly, but its two
     * lists stay null until assigned.
     */
    public class SearchResultData {
        public List<String> keyWord;
        public List<ItemResult> result;
    };

    public class ItemResult {
        public String answerCount;
        public String attentionCount;
        public String content;
        public String createDate;
        public String demandNum;
        public boolean isExample;
        public boolean isStar;
        public String processId;
        public String resolved;
        public String systemType1;
        public String systemType2;
        public String systemType3;
        public String systemTypeName1;
        public String systemTypeName2;
        public String systemTypeName3;
        public String tagNames;
        public String title;
        public String topCount;
        public String userId;
        public String userMidImage;
        public String userName;
        public String userNick;
    };
}
