/*
 * Checks that the Robolectric host creates MyApplication from the manifest and that the ids held
 * in Constant resolve to the expected resources.
 */
package com.zenmeto.liuliang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeto.liuliang.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void hostCreatesMyApplicationFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Seeing the same object here proves that onCreate ran and stored the application context.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());
        // The runtime package name must equal Constant's appId.
        assertEquals(new Constant().appId, MyApplication.getContext().getPackageName());
    }

    @Test
    public void constantsResourcesResolve() {
        Constant constant = new Constant();
        // The layout is inflated with no parent. Its root must carry the loaderId, and each child
        // id must be found with its widget type, so a renamed or retyped view fails the test here.
        View root = LayoutInflater.from(MyApplication.getContext()).inflate(constant.startViewId, null);
        assertEquals(constant.loaderId, root.getId());
        assertTrue(root.findViewById(constant.ivStartId) instanceof ImageView);
        assertTrue(root.findViewById(constant.tvProgressId) instanceof TextView);
        assertTrue(root.findViewById(constant.progressBarId) instanceof ProgressBar);
        assertEquals(255, MyApplication.getContext().getResources().getInteger(constant.uploadImageId));
        assertNotNull(MyApplication.getContext().getDrawable(constant.errorImageId));
    }
}
