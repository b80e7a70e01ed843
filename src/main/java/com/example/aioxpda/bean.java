/*
 * Gson target for the scan lists (ScanNotConfirm and ScanConfirmAction replies): message holds one
 * page of scans. Field names are the JSON keys.
 */
package com.example.aioxpda;

import java.util.List;

public class bean {

    public List<Data> message;

    public static class Data {
        private String scanId;
        private String scanDate;
        private String noteInformation;
        private String organ;

        public String getScanId() {
            return scanId;
        }

        public String getScanDate() {
            return scanDate;
        }

        public String getNoteInformation() {
            return noteInformation;
        }

        public String getOrgan() {
            return organ;
        }
    }
}
