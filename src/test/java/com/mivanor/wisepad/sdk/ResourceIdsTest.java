package com.mivanor.wisepad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The ids that code holds as numbers (the SDK's hand-held R, raw ids in the app) name the same resources in the
// package that aapt built, the animations too, whose type this aapt can't give them directly.
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void heldIdsNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("anim/ms_alpha_anim", name(resources, R.anim.ms_alpha_anim));
        assertEquals("color/red", name(resources, R.color.red));
        assertEquals("layout/ms_dialog_processing", name(resources, R.layout.ms_dialog_processing));
        assertEquals("style/StyleCustomProgressDlg_white", name(resources, R.style.StyleCustomProgressDlg_white));
        assertEquals("string/ok", name(resources, 2131823745));
        assertEquals("layout", resources.getResourceTypeName(2131492909));
        assertTrue(AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), R.anim.ms_alpha_anim) instanceof AlphaAnimation);
    }

    private static String name(Resources resources, int id) {
        return resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id);
    }
}
