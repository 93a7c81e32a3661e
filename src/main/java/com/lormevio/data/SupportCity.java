/*
 * A city entry. It is Serializable so a list of them can travel in an Intent extra to
 * SearchCityActivity and a picked one can come back as its result.
 */
package com.lormevio.data;

import java.io.Serializable;

public class SupportCity {
    public static class ListEntity implements Serializable {
        private String ccitycode;
        private String ccityname;
        private int ihot;

        public ListEntity(String ccitycode, String ccityname, int ihot) {
            this.ccitycode = ccitycode;
            this.ccityname = ccityname;
            this.ihot = ihot;
        }

        public String getCcityname() {
            return ccityname;
        }
    }
}
