/*
 * Checks that Util.getSecurityFolderPath chooses the folder from Build.MODEL: the app's files
 * folder by default, and a fixed system folder for each of two exact model strings.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void securityFolderFollowsTheDeviceModel() {
        Context context = RuntimeEnvironment.getApplication();
        String files = context.getFilesDir().getAbsolutePath();
        assertEquals(files, Util.getSecurityFolderPath(context));
        ShadowBuild.setModel("G400");
        assertEquals("/data/system", Util.getSecurityFolderPath(context));
        ShadowBuild.setModel("X400");
        assertEquals("/data/oem", Util.getSecurityFolderPath(context));
        // This string contains the first model as a substring, yet it falls back to the files
        // folder, so a substring is not enough to select a special folder.
        ShadowBuild.setModel("G400 x400 g650");
        assertEquals(files, Util.getSecurityFolderPath(context));
    }
}
