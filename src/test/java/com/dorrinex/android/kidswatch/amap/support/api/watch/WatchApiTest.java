/*
 * Exercises the watch service client against the in-process stub server, one request per test,
 * with the answer read back through a Reply holder. Each test starts from a reset stub holding one
 * registered user, whose phone and password the login tests reuse.
 */
package com.dorrinex.android.kidswatch.amap.support.api.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrinex.android.kidswatch.AppRunner.Reply;
import com.dorrinex.android.kidswatch.server.bean.LoginResponse;
import com.dorrinex.android.kidswatch.server.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class WatchApiTest {

    /**
     * Id the stub assigned to the user registered in setUp; a successful login has to answer this
     * same id.
     */
    private int userId;

    @Before
    public void setUp() {
        StubClient.reset();
        userId = StubClient.addUser("13800138000", "secret1", "Mum").get("userId").getAsInt();
    }

    @Test
    public void checkupdateAnswersTheVersionTheServerHolds() {
        StubClient.setVersion(7, "https://api.watch-service.example:60443/kidswatch.apk", "new maps");
        Reply<UpdateResponse> reply = new Reply<>();
        WatchApi.createWatchService().checkupdate(reply);
        assertEquals(7, reply.get().getVersion());
    }

    @Test
    public void loginAnswersTheUsersIdAndAToken() {
        Reply<LoginResponse> login = new Reply<>();
        WatchApi.createWatchService().login("13800138000", "secret1", login);
        assertEquals(userId, login.get().getUserId());
        Reply<getMyWatchesResponse> watches = new Reply<>();
        // The token taken from the login answer is what authorizes this second request, and
        // isFunctionOK shows the stub accepted it for the same user.
        WatchApi.createWatchService().getMyWatches(login.get().getToken(), watches);
        assertTrue(watches.get().isFunctionOK());
    }

    @Test
    public void loginWithAWrongPasswordGetsTheServersError() {
        Reply<LoginResponse> login = new Reply<>();
        WatchApi.createWatchService().login("13800138000", "wrong-password", login);
        // A failed login is marked by a nonzero result code, and the message checked next is the
        // stub's own error text, expected to reach the caller unchanged.
        assertNotEquals(0, login.get().getResultCode());
        assertEquals("密码错误", login.get().getResultMsg());
    }
}
