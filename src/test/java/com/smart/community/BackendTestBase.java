/*
 * Base class for tests run against a BackendServer. Before each test it builds a new data folder
 * and server, grants the permissions, and resets the app's static state: the preferences handle,
 * the xUtils application, EventBus, the FileProvider cache and the data singletons. This is needed
 * because every test gets a new Application while statics persist. After each test it drains the
 * main looper for 300 ms and stops the server. Subclasses reach MainActivity through the real
 * login flow with enterApp, change replies with answer, and build response intents with wechat.
 */
package com.smart.community;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.smart.community.data.AdData;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.LoginInfo;
import com.smart.community.tools.SPTools;
import com.smart.community.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.xutils.x;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in. Each test gets a fresh data folder
 * filled from src/test/resources/backend, then from src/test/resources/<test class name>;
 * answer() puts one more answer in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    static {
        // Retrofit hands answers to the main thread only on Android's VM, as the device does.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        // The shared folder is copied first and the test class's own folder second, so a class
        // file with the same name replaces the shared one.
        for (String dir : new String[]{"backend", getClass().getSimpleName()}) {
            File[] files = new File("src/test/resources/" + dir).listFiles();
            // A folder that does not exist gives a null listFiles result and adds nothing.
            for (File f : files == null ? new File[0] : files) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new BackendServer(data, 0);
        System.setProperty("community.api.url", server.url());
        // The user allows what the app asks for; a test of a refusal takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        // Cleared so the preferences handle from an earlier test's Application is not kept.
        SPTools.sSP = null;
        // xUtils keeps the first Application it is given (x.Ext.init); each test has a new one.
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, RuntimeEnvironment.getApplication());
        // Screens left open by an earlier test stay subscribed to the app's EventBus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the default instance null, the next EventBus.getDefault() builds a new bus with no
        // subscribers.
        bus.set(null, null);
        // FileProvider keeps the folders of an earlier test's data directory; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Each data singleton gets the instance field values of a newly built one.
        reset(UserData.getInstance());
        reset(RoomsData.getInstance());
        reset(AdData.getInstance());
        reset(EstateParamData.getInstance());
    }

    @After
    public void stopBackend() throws InterruptedException {
        // Answers still on their way land in this test, not the next one.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        server.stop();
    }

    /** The answer the stand-in gives to a path, e.g. answer("POST_api_v2_user_login", "{...}"). */
    protected void answer(String name, String json) throws IOException {
        // Overwrites any file of the same name in the running server's data folder.
        Files.write(new File(server.data, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected static void login(String phone, String token) {
        // Sets the logged-in user directly in UserData, without going through the login screens.
        LoginInfo info = new LoginInfo();
        info.phone = phone;
        info.token = token;
        UserData.getInstance().setLoginInfo(info);
    }

    /**
     * A later start as the user makes it: splash, the agreement, phone and SMS-code login, then the
     * first valid room in the room chooser, arriving at MainActivity.
     */
    protected AppDriver enterApp() {
        // Saved before SplashActivity starts, so the splash reads this value.
        SPTools.saveValueBool("first_start", false);
        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        app.until(LoginActivity.class);
        app.click(R.id.confirm_tv);
        app.click(R.id.agree_cb);
        app.type(R.id.phone, "13800138000");
        app.click(R.id.button_send);
        // Waits for the authcode request to reach the server, then lets 1.6 s of device time pass
        // before the code is typed.
        app.until(() -> server.last("/api/v2/user/authcode") != null);
        app.run(1600);
        // The code goes into the same field and is sent with the same button as the phone number.
        app.type(R.id.phone, "123456");
        app.click(R.id.button_send);
        app.until(RoomChangeActivity.class);
        // The rooms list is requested after RoomChangeActivity opens. The extra 200 ms lets the
        // answer fill the list before row 0 is touched.
        app.until(() -> server.last("/api/v2/user/rooms") != null);
        app.run(200);
        // touchItem sends a real down and up to the row, rather than calling performClick.
        app.touchItem(R.id.recycler_view, 0);
        app.until(MainActivity.class);
        return app;
    }

    /** The Intent WeChat starts WXEntryActivity with to hand back a response, as its SDK reads it. */
    protected static Intent wechat(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdkVersion = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", a.a(null, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    /** Runs the main looper until the condition holds, as the device would while answers come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike AppDriver.until, this launches no activities. It only idles the looper, with 20
        // ms of device time and a 20 ms sleep per pass, for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Puts a singleton back in the state it has when the app starts. */
    private static void reset(Object singleton) throws Exception {
        // Needs a no-argument constructor, which may be private.
        Constructor<?> c = singleton.getClass().getDeclaredConstructor();
        c.setAccessible(true);
        Object fresh = c.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            // Static fields, such as the singleton's own instance, are left alone. getInstance
            // therefore keeps returning the same object, now with fresh contents.
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(singleton, f.get(fresh));
            }
        }
    }
}
