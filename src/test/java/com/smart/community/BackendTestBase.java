package com.smart.community;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smart.community.data.AdData;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.LoginInfo;
import com.smart.community.tools.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in. Each test gets a fresh data folder
 * filled from src/test/resources/backend; answer() puts one more answer in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File[] defaults = new File("src/test/resources/backend").listFiles();
        for (File f : defaults == null ? new File[0] : defaults) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        server = new BackendServer(data, 0);
        System.setProperty("community.api.url", server.url());
        SPTools.sSP = null;
        reset(UserData.getInstance());
        reset(RoomsData.getInstance());
        reset(AdData.getInstance());
        reset(EstateParamData.getInstance());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The answer the stand-in gives to a path, e.g. answer("POST_api_v2_user_login", "{...}"). */
    protected void answer(String name, String json) throws IOException {
        Files.write(new File(server.data, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected static void login(String phone, String token) {
        LoginInfo info = new LoginInfo();
        info.phone = phone;
        info.token = token;
        UserData.getInstance().setLoginInfo(info);
    }

    /** Runs the main looper until the condition holds, as the device would while answers come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
        Constructor<?> c = singleton.getClass().getDeclaredConstructor();
        c.setAccessible(true);
        Object fresh = c.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(singleton, f.get(fresh));
            }
        }
    }
}
