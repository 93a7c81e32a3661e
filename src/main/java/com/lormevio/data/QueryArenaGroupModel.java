/*
 * Gson target for the loan offer list; each item holds the text fields and page link of one offer.
 */
package com.lormevio.data;

import java.util.List;

public class QueryArenaGroupModel {
    public List<QueryArenaItemModel> contents;

    public static class QueryArenaItemModel {
        public String tags;
        public String content;
        public String desc;
        public String title;
        public String link;
    }
}
