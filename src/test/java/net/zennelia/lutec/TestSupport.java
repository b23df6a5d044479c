package net.zennelia.lutec;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share. The simulated cameras are src/test/resources/cameras.json:
 * ONLINE (factory password, found on the LAN, offers an upgrade), OFFLINE, WAITING (waits for
 * Wi-Fi setup) and LOCKED (online, password "Secret123").
 */
public final class TestSupport {
    public static final String ONLINE = "8F3C21A9D04E7B65";
    public static final String OFFLINE = "5D0E9B3F7A2C4816";
    public static final String WAITING = "C7A94E1B3D6F2058";
    public static final String LOCKED = "2B7D5E8A1C4F9036";

    private TestSupport() {
    }

    /** Lets the main looper run for the given time, so the cameras' answers arrive. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * ButterKnife lifts a click's debounce from the main looper; one left from an earlier test
     * would swallow this test's first click. Each test class calls this before each test.
     */
    public static void clicksAnswered() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** A camera in the saved list, as an add leaves it. */
    public static FunDevice added(String devSn, String password) {
        FunDevice device = new FunDevice(devSn);
        device.loginPsw = password;
        FunSupport.getInstance().addDevice(device);
        return device;
    }

    /** The first view under root of the given type (or, with a text, showing that text). */
    public static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
