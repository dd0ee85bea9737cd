/*
 * Exercises c, constructed with the names "dir" and "prefs". The tests read results back from the
 * app's SharedPreferences named "prefs" and, through d, from the file dir/prefs on external
 * storage. Each test builds a fresh c over the same names to see what survives a commit, a wipe of
 * one copy, or unmounted storage. The last test checks that AppUtil's new device id outlives
 * clearing its hand_device preferences.
 */
package com.ta.utdid2.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.meltavio.sdk.library.utils.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class cTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // External storage is mounted by default; unmountedStorageKeepsOnlyTheInternalCopy
        // switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private c store(boolean useSecondTimestamp) {
        // The fourth argument stays false in every test; only the last one varies.
        return new c(context, "dir", "prefs", false, useSecondTimestamp);
    }

    private SharedPreferences internal() {
        return context.getSharedPreferences("prefs", 0);
    }

    private File externalFile() {
        return new File(Environment.getExternalStorageDirectory(), "dir/prefs");
    }

    private String external(String key) {
        // d joins its folder with the given name, so this reads the same dir/prefs file. d does
        // not use the mode 0, and a missing key reads as "".
        return new d(externalFile().getParent()).a("prefs", 0).getString(key, "");
    }

    @Test
    public void putCommitRemove() {
        c store = store(false);
        store.putString("k", "v");
        // The keys t and "" are expected to be refused, so neither reaches the external file nor
        // the internal preferences.
        store.putString("t", "refused");
        store.putString("", "refused");
        assertTrue(store.commit());
        assertEquals("v", store(false).getString("k"));
        assertEquals("v", external("k"));
        assertEquals("", external("t"));
        assertFalse(internal().contains(""));

        store.remove("k");
        store.commit();
        // After remove and commit, the key reads as empty both from a fresh c and from the file.
        assertEquals("", store(false).getString("k"));
        assertEquals("", external("k"));
    }

    @Test
    public void externalCopyRestoresAWipedInternalCopy() {
        c first = store(false);
        first.putString("k", "v");
        first.commit();
        // This construction comes before the wipe. The next one, after it, is expected to copy v
        // back into the internal preferences.
        store(false);
        internal().edit().clear().commit();
        store(false);
        assertEquals("v", internal().getString("k", ""));
    }

    @Test
    public void secondTimestampModeRestoresAWipedInternalCopy() {
        c first = store(true);
        first.putString("k", "v");
        first.commit();
        // With the last argument true, no t entry is kept internally, yet a wiped internal copy
        // still comes back.
        assertFalse(internal().contains("t"));
        internal().edit().clear().commit();
        store(true);
        assertEquals("v", internal().getString("k", ""));
    }

    @Test
    public void readWritesADeletedExternalFileAgain() {
        c store = store(false);
        store.putString("k", "v");
        store.commit();
        assertTrue(externalFile().delete());
        // Reading through the same c is expected to write the deleted file again with v.
        assertEquals("v", store.getString("k"));
        assertEquals("v", external("k"));
    }

    @Test
    public void unmountedStorageKeepsOnlyTheInternalCopy() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        c store = store(false);
        store.putString("k", "v");
        store.commit();
        assertEquals("v", store(false).getString("k"));
        // With storage removed, the value still round-trips through the internal copy and no file
        // is created.
        assertFalse(externalFile().exists());
    }

    @Test
    public void newDeviceIdIsKept() {
        String id = AppUtil.getNewDeviceId(context);
        assertEquals(id, AppUtil.getNewDeviceId(context));
        // Clearing hand_device must not change the id; the same id is expected back.
        context.getSharedPreferences("hand_device", 0).edit().clear().commit();
        assertEquals(id, AppUtil.getNewDeviceId(context));
    }
}
