/*
 * Gson target for the centres answer. Gson fills the private fields by reflection, so parsing
 * works without setters.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/** The supported centres in letter sections, and those near the user's city. */
public class SupportOrgs {
    public List<GroupEntity> list;
    /**
     * Centres near the user's city, kept apart from the letter sections in list.
     */
    public List<ListEntity> nearbyOrgList;

    public static class GroupEntity {
        private String sectiontitle;
        private List<ListEntity> sectionorgs;

        public String getSectiontitle() {
            return sectiontitle;
        }

        public List<ListEntity> getSectionorgs() {
            return sectionorgs;
        }
    }

    /**
     * Serializable so a picked centre can be put in an Intent extra; the chooser returns it under
     * "entity".
     */
    public static class ListEntity implements Serializable {
        private String ccitycode;
        private String corgname;
        private String csortletter;

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCorgname() {
            return corgname;
        }

        public void setCsortletter(String csortletter) {
            this.csortletter = csortletter;
        }
    }
}
