// Working replacement (stubs/): the phone-model server, which can't be had here.
package ixnevio.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Working replacement for the phone-model server, which can't be had here. It answers the form
 * POST to /index.php/phone/phone_model/get_by_code by looking the posted unit_type up in
 * phone_models.tsv beside it: {status: 1, data: {unit_type, f, out_time}} for a known model,
 * where f is 1 for a notch and out_time the seconds the answer may be kept, and {status: 0,
 * message} for any other. Its base address is what callers pass as jx.
 * Start: PhoneModelServer.start(port), or main with a port (0 or none picks a free one).
 */
public class PhoneModelServer extends StubServer {
    private final Map<String, String[]> models = new HashMap<>();

    private PhoneModelServer(int port) throws IOException {
        super(port);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PhoneModelServer.class.getResourceAsStream("phone_models.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] row = line.split("\t");
                if (!line.startsWith("#") && row.length == 3) {
                    models.put(row[0], row);
                }
            }
        }
    }

    public static PhoneModelServer start(int port) throws IOException {
        return new PhoneModelServer(port);
    }

    /**
     * The jx that NotchManager takes.
     */
    public String jx() {
        return "http://127.0.0.1:" + port();
    }

    @Override
    Object answer(String name, Map<String, String> params) {
        if (!"get_by_code".equals(name)) {
            return null;
        }
        String[] row = models.get(params.get("unit_type"));
        if (row == null) {
            return json("status", 0, "message", "未知机型");
        }
        return json("status", 1, "data", json("unit_type", row[0], "f", Integer.parseInt(row[1]), "out_time", row[2]));
    }

    public static void main(String[] args) throws IOException {
        PhoneModelServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("phone-model stand-in at " + server.jx());
    }
}
