/*
 * Gson target for the batch vaccination site list (appBatchVacc applist): message holds the sites.
 * Field names are the JSON keys.
 */
package com.example.aioxpda;

import java.util.List;

public class bean2 {

    public List<Data> message;

    public static class Data {
        private String id;
        private String place;
        private String partName;
        private String date;
        private String vaccineName;
        private String note;

        public String getId() {
            return id;
        }

        public String getPlace() {
            return place;
        }

        public String getPartName() {
            return partName;
        }

        public String getDate() {
            return date;
        }

        public String getVaccineName() {
            return vaccineName;
        }

        public String getNote() {
            return note;
        }
    }
}
