package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void readsApiEntryFromAssets() {
        ServiceConfig config = ConfigLoader.loadConfig(RuntimeEnvironment.getApplication(), "positionHistory", "api_list.properties");
        assertEquals("/positionHistory/", config.baseUrl);
        assertEquals(1, config.method);
    }

    @Test(expected = NumberFormatException.class)
    public void missingEntryHasNoMethod() {
        ConfigLoader.loadConfig(RuntimeEnvironment.getApplication(), "nosuchapi", "api_list.properties");
    }
}
