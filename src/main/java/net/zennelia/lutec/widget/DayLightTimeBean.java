package net.zennelia.lutec.widget;

/**
 * Daylight saving dates of one year, as App.getDayLightTimeInfo fills them. Months are 1-12.
 */
public class DayLightTimeBean {
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}
