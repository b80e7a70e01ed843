/*
 * Stand-in for the VPN SDK (com.torbezo.trustaccess.sdks): reads the gateway's XML replies for
 * AuthService (obfuscated name kept). a: log prefix; b: lock over VpnProfile updates;
 * c(): a reply's child elements as name -> text; a(), b(), d(): take the terminal register
 * members, the integration info and the version info for the profiles, which keep none of them
 * (nothing reads them back).
 */
package com.torbezo.trustaccess.sdks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.HashMap;

public class q1 {
    public static final String a = "q1: ";
    public static final Object b = new Object();

    public static HashMap<String, String> c(NodeList nodes) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                map.put(node.getNodeName(), node.getTextContent());
            }
        }
        return map;
    }

    public static void a(NodeList members) {
    }

    public static void b(NodeList nodes) {
    }

    public static void d(NodeList nodes) {
    }
}
