/*
 * Part of the stand-in backend server: the device-info reports, kept as they arrive.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Stats {
    public final List<JsonObject> reports = new ArrayList<>();

    Stats(StandInServer server) {
        server.post("/stat/report_user_info", body -> {
            JsonObject report = new JsonObject();
            report.add("device", body.get("device"));
            report.add("app_setup", body.get("app_setup"));
            report.add("h_did", body.get("h_did"));
            synchronized (reports) {
                reports.add(report);
            }
            return null;
        });
    }
}
