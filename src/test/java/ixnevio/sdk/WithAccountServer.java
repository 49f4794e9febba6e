package ixnevio.sdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import ixnevio.sdk.utl.HttpUtil;
import ixnevio.stub.AccountServer;

/**
 * Runs the account stand-in for a test class and points the SDK's requests at it.
 */
public abstract class WithAccountServer {
    protected static AccountServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.start(0);
        System.setProperty(HttpUtil.BASEURL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
