/*
 * Drives the launched MainActivity through its page-facing features. These are the JavaScript
 * bridge, the Bluetooth settings, scanner input typed as keys, back-key handling, page reload and
 * cache housekeeping, activity switching and fragment setup. Results are checked mostly through
 * the last JavaScript the WebView evaluated: a callJsByApp call whose key tells the page what
 * happened.
 */
package com.zentatro.zn.certificate;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.zentatro.zn.baselibrary.base.BaseFragment;
import com.zentatro.zn.certificate.act.MainActivity;
import com.zentatro.zn.certificate.common.AndroidInterface;
import com.zentatro.zn.certificate.common.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsThePageWithTheBridgeAndSwitchesBluetoothOn() throws Exception {
        launch();
        // Only the prefix up to t= is checked.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("file:///android_asset/web/index.html?t="));
        assertTrue(bridge() instanceof AndroidInterface);
        // The launch is expected to switch the adapter on, and the bridge then reports Bluetooth
        // as on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(((AndroidInterface) bridge()).checkBtStatus());
    }

    @Test
    public void returnFromBluetoothSettingsTellsThePage() throws Exception {
        launch();
        ((AndroidInterface) bridge()).openSysBtSetting();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started.getAction());
        // Result code 0 is RESULT_CANCELED, with no data; the page is still told of the return,
        // under key 3.
        shadowOf(activity).receiveResult(started, 0, null);
        assertEquals("callJsByApp('{\"key\":\"3\",\"value\":\"系统设置蓝牙\"}')", lastJs());
    }

    @Test
    public void keyboardScannerSendsTypedCodeOnEnter() throws Exception {
        launch();
        // Each key is a down/up pair. The expected "a1" shows that Shift adds no character and
        // does not change the next one, and that Enter sends what was typed.
        for (int code : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("callJsByApp('{\"key\":\"1\",\"value\":\"a1\"}')", lastJs());
    }

    @Test
    public void backKeyGoesBackInThePageFirst() throws Exception {
        launch();
        // With history available, the back key navigates the page and reports key 4 instead of
        // closing the activity.
        shadowOf(webView()).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertEquals("callJsByApp('{\"key\":\"4\",\"value\":\"返回\"}')", lastJs());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyTwiceLeavesTheApp() throws Exception {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The two presses come with no looper time between them, and the first one only shows the
        // exit hint.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出合格证打印", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageHousekeeping() throws Exception {
        launch();
        AndroidInterface android = (AndroidInterface) bridge();
        android.sendRefreshPage("file:///android_asset/web/index.html#print");
        assertEquals("file:///android_asset/web/index.html#print", shadowOf(webView()).getLastLoadedUrl());
        // An empty URL falls back to the main page path.
        android.sendRefreshPage("");
        assertEquals(Constants.PAGE_PATH, shadowOf(webView()).getLastLoadedUrl());
        assertEquals("1.0.25", android.getAppVersionName());
        File cached = new File(activity.getCacheDir(), "WebView/page.cache");
        // Both steps must succeed, so the file really exists before cleanCache runs.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        android.cleanCache();
        assertFalse(cached.exists());
        // clearHistory clears nothing yet; the clearing is expected on the next visited-history
        // update, which the test fires itself.
        android.clearHistory();
        shadowOf(webView()).getWebViewClient().doUpdateVisitedHistory(webView(), Constants.PAGE_PATH, false);
        assertTrue(shadowOf(webView()).wasClearHistoryCalled());
    }

    @Test
    public void gotoActivityStartsItWithTheFade() throws Exception {
        launch();
        // Drops anything recorded earlier, so the next started activity is the one gotoActivity
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        Bundle extras = new Bundle();
        extras.putString("code", "TRACE-001");
        // The true flag is expected to finish the current activity, which is checked at the end.
        activity.gotoActivity(MainActivity.class, true, extras);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TRACE-001", next.getStringExtra("code"));
        assertEquals(R.anim.def_fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.def_fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentSetsUpLikeTheActivityAndFollowsItsHostOnRotation() throws Exception {
        launch();
        StepsFragment fragment = new StepsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_scan_container, fragment).commitNow();
        assertEquals(Arrays.asList("initData", "initView", "doBusiness"), fragment.steps);
        // Recreation replaces the activity, but the test keeps the old fragment object. Its
        // gotoActivity is expected to act on the new host, so the pending transition is read from
        // that host.
        controller.recreate();
        activity = controller.get();
        fragment.gotoActivity(MainActivity.class, null);
        assertEquals(R.anim.def_fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    /**
     * Records the order in which the base fragment calls its three setup hooks; the layout is
     * simply one that exists in the app.
     */
    public static class StepsFragment extends BaseFragment {
        final List<String> steps = new ArrayList<>();

        @Override
        public int setLayoutId() {
            return R.layout.web_error_layout;
        }

        @Override
        public void initData(Bundle bundle) {
            steps.add("initData");
        }

        @Override
        public void initView(Bundle savedInstanceState, View view) {
            steps.add("initView");
        }

        @Override
        public void doBusiness() {
            steps.add("doBusiness");
        }
    }
}
