/*
 * Daylight-saving settings kept under the General.Location config name in the JSON object held by
 * BaseConfig. onParse checks that the parsed JSON contains that section. getSendMsg writes the DST
 * rule and the start and end dates from the setters back into it, so a successful parse has to
 * come first.
 */
package net.zennelia.lutec.widget;

import com.lib.funsdk.support.config.BaseConfig;

import org.json.JSONException;
import org.json.JSONObject;

/***************
 * BaseConfig 基类内部都是JsonObject对象
 *
 */
@SuppressWarnings("unused")
public class LocationBean extends BaseConfig {

	//需要与后台的字段名保持一致
    public static final String CONFIG_NAME = "General.Location";

    /**
     * These fields are filled only by the setters; neither onParse reads them from JSON.
     */
    private int yearStart;
    private int monthStart;
    private int dayStart;

    private int yearEnd;
    private int monthEnd;
    private int dayEnd;
    private String DSTRule;

	public LocationBean(){
		
	}

    public void setDSTRule(String DSTRule) {
        this.DSTRule = DSTRule;
    }

    public String getDSTRule() {
        return DSTRule;
    }

    public void setYearStart(int yearStart) {
        this.yearStart = yearStart;
    }

    public void setMonthStart(int monthStart) {
        this.monthStart = monthStart;
    }

    public void setDayStart(int dayStart) {
        this.dayStart = dayStart;
    }

    public void setYearEnd(int yearEnd) {
        this.yearEnd = yearEnd;
    }

    public void setMonthEnd(int monthEnd) {
        this.monthEnd = monthEnd;
    }

    public void setDayEnd(int dayEnd) {
        this.dayEnd = dayEnd;
    }

    @Override
    public boolean onParse(String json) {
        // Fails when the base parse fails or the General.Location object is missing. The section's
        // values are not copied into fields.
        if(!super.onParse(json)){
            return false;
        }
        try {
            mJsonObj.getJSONObject(getConfigName());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getSendMsg() {
        // Writes into the nested objects that parsing left in mJsonObj. A missing section,
        // DSTStart or DSTEnd object is printed, and the JSON built so far is still returned.
        // DSTRule must be set first, since a null rule throws. Example: rule "Off" writes only
        // DSTRule Off, while any other value writes On plus both dates.
        super.getSendMsg();
        try {
            mJsonObj.put("Name",getConfigName());
            JSONObject jObject = mJsonObj.getJSONObject(CONFIG_NAME);
            if (getDSTRule().equals("Off")){
                jObject.put("DSTRule","Off");
                return mJsonObj.toString();
            }
            jObject.put("DSTRule","On");
            JSONObject jStart = jObject.getJSONObject("DSTStart");
            jStart.put("Year", yearStart);
            jStart.put("Day", dayStart);
            jStart.put("Month", monthStart);
            JSONObject jEnd = jObject.getJSONObject("DSTEnd");
            jEnd.put("Year",yearEnd);
            jEnd.put("Day",dayEnd);
            jEnd.put("Month",monthEnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObj.toString();
    }

    /**
     * Reads nothing and returns true for any non-null object.
     */
    public boolean onParse(JSONObject json) throws JSONException {
        if(json != null){

            return true;
        }
        return false;
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
