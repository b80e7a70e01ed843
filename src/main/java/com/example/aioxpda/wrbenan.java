/*
 * Holds an area id and name plus a list of OrganListBean entries, each carrying the SN, organCode
 * and organName strings. Every member is a plain getter or setter with no checks.
 */
package com.example.aioxpda;

import java.util.List;

public class wrbenan {
    /**
     * The list is stored and returned as given, so a null or shared list passes straight through.
     */
    private List<OrganListBean> OrganList;

    private String AreaId;
    private String AreaName;
    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String AreaId) {
        this.AreaId = AreaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String AreaName) {
        this.AreaName = AreaName;
    }

    public List<OrganListBean> getOrganList() {
        return OrganList;
    }

    public void setOrganList(List<OrganListBean> OrganList) {
        this.OrganList = OrganList;
    }

    /**
     * Being static, entries can be created without an enclosing wrbenan instance.
     */
    public static class OrganListBean {

        private String SN;
        private String organCode;
        private String organName;

        public String getSN() {
            return SN;
        }

        public void setSN(String SN) {
            this.SN = SN;
        }

        public String getOrganCode() {
            return organCode;
        }

        public void setOrganCode(String organCode) {
            this.organCode = organCode;
        }

        public String getOrganName() {
            return organName;
        }

        public void setOrganName(String organName) {
            this.organName = organName;
        }
    }
}
