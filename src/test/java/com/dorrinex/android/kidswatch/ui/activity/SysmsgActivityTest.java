/*
 * Runs SysmsgActivity against system messages added to StubClient, which is reset before each test
 * so earlier messages do not carry over. One test checks the first page, the date on a row, and
 * the next page loading when the list is scrolled to its end. The other checks that an update
 * message's button starts CWJUpdateService with the server's download URL.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.AppRunner;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.msadd.CWJUpdateService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.StubClient;

@RunWith(RobolectricTestRunner.class)
public class SysmsgActivityTest {

    @Rule
    public final TestRule settled = AppRunner.settledAfterEach();

    @Before
    public void setUp() {
        StubClient.reset();
    }

    @Test
    public void messagesShowWithTheirDatesAndTheListBottomLoadsMore() {
        for (int i = 1; i <= 12; i++) {
            StubClient.addSysmsg("title" + i, "content" + i, 1, false);
        }
        // Built step by step so that a scroll event can be sent after create, while the list has
        // no adapter yet, and before start and resume.
        ActivityController<SysmsgActivity> controller = Robolectric.buildActivity(SysmsgActivity.class).create();
        SysmsgActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.lv_sysmsg);
        // a touch scroll before the first answer, while the list has no adapter yet
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        controller.start().postCreate(null).resume().visible();
        // From twelve added messages the first answer shows 11 rows, and paging brings the count
        // to 13. Row 0 holds the newest message, content12.
        AppRunner.waitUntil(() -> list.getCount() == 11);
        List<String> row = AppRunner.texts(list.getAdapter().getView(0, null, list));
        // Messages added now carry today's date, which the row shows in MM-dd form.
        assertTrue(row.toString(), row.contains(new SimpleDateFormat("MM-dd").format(new Date())));
        assertTrue(row.toString(), row.contains("content12"));

        // Selecting position 10 and idling moves the list to its end before the idle scroll state
        // is reported. That report is what asks for the next page.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.waitUntil(() -> list.getCount() == 13);
    }

    @Test
    public void anUpdateMessageButtonStartsTheUpdate() {
        // Type 2 gives this message the update button. setVersion gives the server a version whose
        // URL must reach the update service.
        StubClient.addSysmsg("新版本", "请更新", 2, false);
        StubClient.setVersion(2, "http://downloads.watch-service.example/app.apk", "new");
        SysmsgActivity screen = Robolectric.buildActivity(SysmsgActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_sysmsg);
        AppRunner.waitUntil(() -> list.getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_isysmsg_update).performClick();
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow application records started services. The next one must be CWJUpdateService
        // with the version's URL under apkUrl.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CWJUpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://downloads.watch-service.example/app.apk", update.getStringExtra("apkUrl"));
    }
}
