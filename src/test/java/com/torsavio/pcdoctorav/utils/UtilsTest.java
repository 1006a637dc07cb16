/*
 * Checks that Utils.getMimeType answers by file extension from MimeTypeMap, and returns an empty
 * string rather than null both for a file with no extension and for a content URI with no matching
 * provider.
 */
package com.torsavio.pcdoctorav.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void mimeTypeFromExtensionOrResolverElseEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        assertEquals("image/jpeg", Utils.getMimeType(context, Uri.fromFile(new File("/storage/a/photo.jpg"))));
        assertEquals("", Utils.getMimeType(context, Uri.fromFile(new File("/storage/a/payload"))));
        assertEquals("", Utils.getMimeType(context, Uri.parse("content://com.nobody/files/1")));
    }
}
