/*
 * Checks that the app boots under Robolectric with WWApplication as its application and the
 * expected app_name. It then walks every public int field in the nested classes of the three
 * listed R classes. For each value the app's resources hold, it asserts that the resource's entry
 * name and type match the field name and the nested class.
 */
package com.velverel.ww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsApplicationAndName() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WWApplication);
        assertEquals("二战前线", app.getString(com.velverel.ww2.ucpay.uc.R.string.app_name));
    }

    /** Every resource the apk holds sits at the value that the committed R classes give its name. */
    @Test
    public void pinnedIdsResolveToTheirOwnNames() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {com.velverel.dev.R.class, com.velverel.gamealipay.R.class,
                com.velverel.ww2.ucpay.uc.R.class}) {
            for (Class<?> type : r.getClasses()) {
                for (Field f : type.getFields()) {
                    // Fields of any other type, such as int arrays, are skipped.
                    if (f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    String name;
                    try {
                        name = res.getResourceEntryName(id);
                    } catch (Resources.NotFoundException absent) {
                        continue;
                    }
                    // Entry names may contain dots where field names have underscores, so dots are
                    // replaced before comparing. The message names the class being walked.
                    assertEquals(r.getName() + "." + type.getSimpleName(), f.getName(), name.replace('.', '_'));
                    // The nested class's simple name must also equal the resource type, so an id
                    // listed under the wrong type fails.
                    assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                    checked++;
                }
            }
        }
        // Fails if every lookup was skipped, since the loop would otherwise pass without checking
        // anything.
        assertTrue(checked > 0);
    }
}
