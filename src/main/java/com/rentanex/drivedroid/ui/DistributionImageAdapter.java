/*
 * Adapter that shows a list of releases, one row each with file name, URL and a human-readable
 * size.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.models.data.Release;

import java.util.List;

public class DistributionImageAdapter extends BaseAdapter {
    private Context context;
    private List<Release> releases;

    public DistributionImageAdapter(Context context, List<Release> releases) {
        this.context = context;
        // The list is held as given, so changes the caller makes to it show up in later getView
        // calls.
        this.releases = releases;
    }

    public int getCount() {
        return releases.size();
    }

    public Object getItem(int position) {
        return releases.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Release release = releases.get(position);

        // A new row is inflated each time; convertView is not reused.
        View row = View.inflate(context, R.layout.distributionimagerow, null);

        TextView filename = (TextView) row.findViewById(R.id.filename);
        filename.setText(release.getFileName());

        TextView url = (TextView) row.findViewById(R.id.url);
        url.setText(release.url);

        TextView size = (TextView) row.findViewById(R.id.size);
        long sizeLong = release.size;
        String sizeFormatted;
        // Each step divides by 1024 with integer division, keeping only the whole part: 5,000,000
        // bytes becomes 4882 KB, then 4 MB.
        if (sizeLong < 1024) {
            sizeFormatted = sizeLong + "B";
        } else {
            sizeLong /= 1024;
            if (sizeLong < 1024) {
                sizeFormatted = sizeLong + "KB";
            } else {
                sizeLong /= 1024;
                if (sizeLong < 1024) {
                    sizeFormatted = sizeLong + "MB";
                } else {
                    sizeLong /= 1024;
                    if (sizeLong < 1024) {
                        sizeFormatted = sizeLong + "GB";
                    } else {
                        // Anything of 1024 GB or more is shown in whole terabytes.
                        sizeFormatted = (sizeLong / 1024) + "TB";
                    }
                }
            }
        }
        size.setText(sizeFormatted);

        return row;
    }
}
