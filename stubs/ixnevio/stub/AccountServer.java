// Stand-in (stubs/): the account server, a sign-in service that can't be had here.
package ixnevio.stub;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account server, a sign-in service that can't be had here. It answers the paths
 * under /index.php/account/ that HttpUtil names, with the JSON {s, message, data, token} that the
 * screens read, and keeps its accounts in memory:
 * code sends a 6-digit code to a phone (kept here, for sentCode; the answer doesn't carry it);
 * phoneregist checks that code, then gives a new user id, refusing a phone registered before;
 * login checks phone and password and gives the user id and a token; bindcard accepts a
 * known user id; pay answers unpaid, always, naming the order and the pay type.
 * Start: AccountServer.start(port), or main with a port (0 or none picks a free one).
 */
public class AccountServer extends StubServer {
    public static final String PATH = "/index.php/account/";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /**
     * phone to {user id, password as sent}
     */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private int nextUserId = 10001;

    private AccountServer(int port) throws IOException {
        super(port);
    }

    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    /**
     * The address that takes BaseActivity.BASEURL's place.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    /**
     * The code last sent to a phone, as its owner would read it from the message.
     */
    public String sentCode(String phone) {
        return codes.get(phone);
    }

    @Override
    synchronized Object answer(String name, Map<String, String> params) {
        String phone = params.get("phone");
        switch (name) {
            case "code":
                if (phone == null || !phone.matches("\\d{11}")) {
                    return json("s", -1, "message", "手机号码不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                return json("s", 1, "message", "验证码已发送");
            case "phoneregist":
                if (params.get("code") == null || !params.get("code").equals(codes.get(phone))) {
                    return json("s", 0, "message", "验证码错误");
                }
                if (accounts.containsKey(phone)) {
                    return json("s", 0, "message", "该手机号已注册");
                }
                codes.remove(phone);
                String userId = String.valueOf(nextUserId++);
                accounts.put(phone, new String[]{userId, params.get("pwd")});
                return json("s", 1, "message", "注册成功", "data", userId);
            case "login":
                String[] account = phone == null ? null : accounts.get(phone);
                if (account == null || !account[1].equals(params.get("pwd"))) {
                    return json("s", 0, "message", "手机号或密码错误");
                }
                return json("s", 1, "message", "登录成功", "data", account[0],
                        "token", new BigInteger(128, random).toString(16));
            case "bindcard":
                for (String[] known : accounts.values()) {
                    if (known[0].equals(params.get("u"))) {
                        return json("s", 1, "message", "实名认证成功");
                    }
                }
                return json("s", 0, "message", "用户不存在");
            case "pay":
                String type = "1".equals(params.get("t")) ? "支付宝" : "2".equals(params.get("t")) ? "微信支付" : "未知方式";
                return json("s", 0, "message", "订单" + params.get("o") + "未支付（" + type + "）：此环境没有支付服务");
            default:
                return null;
        }
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("account stand-in at " + server.baseUrl());
    }
}
