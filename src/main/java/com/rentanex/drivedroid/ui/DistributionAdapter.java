/*
 * List adapter for distributions that keeps its backing list sorted by name, ignoring case. Every
 * notifyDataSetChanged, whether from addDistributions or refresh, re-sorts before views are told
 * to redraw. Each row inflates a fresh layout, shows the name, and loads the icon from its URL
 * with Ion while a progress bar is visible.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.comparers.CaseInsensitiveStringComparator;
import com.rentanex.drivedroid.comparers.TransformComparator;
import com.rentanex.drivedroid.models.data.Distribution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DistributionAdapter extends BaseAdapter {
    private Context context;
    /**
     * One animation instance is shared by all rows for the icon fade-in.
     */
    private Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
    private List<Distribution> distributions = new ArrayList<Distribution>();

    public DistributionAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return distributions.size();
    }

    public Object getItem(int position) {
        return distributions.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a sort reorders the list.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Distribution distribution = distributions.get(position);

        // convertView is ignored, and a new row is inflated on every call.
        View row = View.inflate(context, R.layout.distributionrow, null);
        final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progress);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        Ion.with(icon).animateIn(fadeInAnimation).load(distribution.imageUrl).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView imageView) {
                // Runs on success and failure alike, since e is not checked, so the spinner is
                // hidden once loading ends either way.
                progressBar.setVisibility(View.GONE);
            }
        });

        TextView name = (TextView) row.findViewById(R.id.name);
        name.setText(distribution.name);

        return row;
    }

    /**
     * Appends and then sorts under the adapter's lock; duplicates are kept.
     */
    public final synchronized void addDistributions(Collection<? extends Distribution> distributions) {
        this.distributions.addAll(distributions);
        notifyDataSetChanged();
    }

    public final synchronized void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        DLog.debug("Sorting " + distributions.size() + " distributions");
        // Sort by name, ignoring case
        Collections.sort(distributions, new TransformComparator<String, Distribution>(new CaseInsensitiveStringComparator()) {
            @Override
            public final String transform(Distribution distribution) {
                return distribution.name;
            }
        });
        super.notifyDataSetChanged();
    }
}
