/*
 * Gson target for the children due at a site (appBatchVacc selVacList): message holds the
 * children, each with its own id and the id of its due dose (detailId). Field names are the JSON
 * keys; Data takes name, gender, birthDate, fatherName, phone and the single-choice flag
 * (selected, kept by ChildAdapter2) from childbean.Data, whose childId this reply leaves unset.
 */
package com.example.aioxpda;

import java.util.List;

public class childbean2 {

    public List<Data> message;

    public static class Data extends childbean.Data {
        private String id;
        private String detailId;

        public String getId() {
            return id;
        }

        public String getDetailId() {
            return detailId;
        }
    }
}
