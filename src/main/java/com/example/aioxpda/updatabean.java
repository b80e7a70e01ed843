/*
 * Gson target for the version query (dirPCVersion): message lists the published versions, each
 * with its version number and the address of its installation file.
 */
package com.example.aioxpda;

import java.util.List;

public class updatabean {

    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean {
        private String version;
        private String address;

        public String getVersion() {
            return version;
        }

        public String getAddress() {
            return address;
        }
    }
}
