/*
 * Gson fills these private fields by name from the server's JSON, and the getters only read them.
 */
package ixnevio.sdk.utl;

/**
 * 账号服务器的应答：s 为 1 表示成功，message 为提示语，data 为用户 id，token 为登录凭证
 */
public class Message {
    /**
     * Stays 0 when the JSON has no s, and the login screen treats that as failure.
     */
    private int s;
    private String message;
    private String data;
    private String token;

    public int getS() {
        return s;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getToken() {
        return token;
    }
}
