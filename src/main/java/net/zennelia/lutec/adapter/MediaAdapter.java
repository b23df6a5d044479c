/*
 * Pages one MediaFragment per device in the list. Each fragment receives only its position, so the
 * device list decides the page count and nothing else.
 */
package net.zennelia.lutec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lib.funsdk.support.models.FunDevice;

import java.util.List;

import net.zennelia.lutec.fregment.MediaFragment;

public class MediaAdapter extends FragmentPagerAdapter {
    List<FunDevice> devices;
    public MediaAdapter(FragmentManager fm,List<FunDevice> devices) {
        super(fm);
        this.devices = devices;
    }

    @Override
    public Fragment getItem(int position) {
        return MediaFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // A null device list makes this call throw.
        return devices.size();
    }
}
