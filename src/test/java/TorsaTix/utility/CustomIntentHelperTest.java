/*
 * Checks that getRichActionString turns an intent with CustomIntentHelper.simpleAction and a
 * category extra into the string buildCustomActionString gives for that category; other actions
 * pass through unchanged and null gives null.
 */
package TorsaTix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomIntentHelperTest {
    @Test
    public void customActionsCarryTheirCategory() {
        // The category travels in the "category" extra, and with "scan" the result ends in a colon
        // and scan.
        Intent custom = new Intent(CustomIntentHelper.simpleAction).putExtra("category", "scan");
        assertEquals(CustomIntentHelper.buildCustomActionString("scan"), CustomIntentHelper.getRichActionString(custom));
        assertEquals("com.dalrotia.proxy.action.CUSTOM:scan", CustomIntentHelper.getRichActionString(custom));
        assertEquals(Intent.ACTION_SCREEN_ON, CustomIntentHelper.getRichActionString(new Intent(Intent.ACTION_SCREEN_ON)));
        assertNull(CustomIntentHelper.getRichActionString(null));
    }
}
