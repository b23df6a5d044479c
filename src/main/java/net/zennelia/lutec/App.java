package net.zennelia.lutec;

import android.app.Application;

import com.lib.funsdk.support.FunSupport;

import java.util.Calendar;
import java.util.TimeZone;

import net.zennelia.lutec.widget.DayLightTimeBean;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FunSupport.getInstance().init(this);
    }

    /**
     * This year's daylight saving start and end dates (months 1-12) in the given zone; useDLT is
     * false, and no dates are set, when the zone has no daylight saving time.
     */
    public static DayLightTimeBean getDayLightTimeInfo(TimeZone tz) {
        DayLightTimeBean bean = new DayLightTimeBean();
        bean.useDLT = tz.useDaylightTime();
        if (!bean.useDLT) {
            return bean;
        }
        Calendar c = Calendar.getInstance(tz);
        bean.year = c.get(Calendar.YEAR);
        // Noon of each day: transitions happen at night, so noon of the change day is already
        // on the new side.
        c.set(bean.year, Calendar.JANUARY, 1, 12, 0, 0);
        boolean last = tz.inDaylightTime(c.getTime());
        for (; c.get(Calendar.YEAR) == bean.year; c.add(Calendar.DATE, 1)) {
            boolean now = tz.inDaylightTime(c.getTime());
            if (now && !last) {
                bean.beginMonth = c.get(Calendar.MONTH) + 1;
                bean.beginDay = c.get(Calendar.DAY_OF_MONTH);
            } else if (!now && last) {
                bean.endMonth = c.get(Calendar.MONTH) + 1;
                bean.endDay = c.get(Calendar.DAY_OF_MONTH);
            }
            last = now;
        }
        return bean;
    }
}
