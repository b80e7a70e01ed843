/*
 * Stand-in for the device-check (licence) server: wechat/getCheckBySn.action and
 * wechat/validateSn.action. No device is registered with it, so it always refuses: statusCode
 * "300" and a message, which MainActivity shows as a toast while the login panel stays hidden.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class LicenceApi {

    public boolean handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/wechat/")) {
            return false;
        }
        Map<String, String> p = StubServer.params(ex);
        if (path.endsWith("/getCheckBySn.action")) {
            StubServer.reply(ex, "300", "设备未授权：" + p.get("sn"));
        } else if (path.endsWith("/validateSn.action")) {
            StubServer.reply(ex, "300", "授权码无效：" + p.get("snValue"));
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        return true;
    }
}
