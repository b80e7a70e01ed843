/*
 * Maps the region code stored as "bjid" in the "role" preferences either to a server base URL
 * (getip) or to the same code string (getdq). The preference is read afresh on each call.
 */
package com.example.aioxpda;

import android.content.Context;
import android.content.SharedPreferences;

public class getclass {
        /**
         * These fields hold the last result of each method, so a value outside "1"–"7" returns
         * whatever the field already held.
         */
        String dqdz;
        String str;
        Context context;

        /**
         * The context is kept only for reading preferences.
         */
        public getclass(Context context) {
                this.context = context;
        }

        // Server base address for the region stored under "bjid"
        public String getip() {
                SharedPreferences qdx = context.getSharedPreferences("role", Context.MODE_PRIVATE);
                String bjid = qdx.getString("bjid", "");

                if (bjid.equals("1")) {
                        str="http://203.0.113.1/nipis/";
                }
                else if(bjid.equals("2")){
                        str="http://203.0.113.2:10022/nipis/";
                }
                else if(bjid.equals("3")){
                        str="http://10.79.0.253/nipisgd/";
                }
                else if(bjid.equals("4")){
                        str="http://203.0.113.4/nipissc/";
                }
                else if(bjid.equals("5")){
                        str="http://203.0.113.5:9081/";
                }
                else if(bjid.equals("6")){
                        str="http://203.0.113.6:81/qhepi/";
                }
                else if(bjid.equals("7")){
                        str="http://203.0.113.7/nipisgd/";
                }
                // For a bjid outside "1"–"7", str keeps its earlier value, which is null on a new
                // instance. Callers prepend this value to action names.
                return str;
        }
        /**
         * Returns bjid unchanged for "1"–"7"; otherwise it returns dqdz's earlier value, which is
         * null on a new instance.
         */
        public String getdq() {
                SharedPreferences qdx = context.getSharedPreferences("role", Context.MODE_PRIVATE);
                String bjid = qdx.getString("bjid", "");

                if (bjid.equals("1")) {
                        dqdz= "1";
                }
                else if(bjid.equals("2")){
                        dqdz= "2";
                }
                else if(bjid.equals("3")){
                        dqdz= "3";
                }
                else if(bjid.equals("4")){
                        dqdz= "4";
                }
                else if(bjid.equals("5")){
                        dqdz= "5";
                }
                else if(bjid.equals("6")){
                        dqdz= "6";
                }
                else if(bjid.equals("7")){
                        dqdz= "7";
                }
        return dqdz;
        }
}
