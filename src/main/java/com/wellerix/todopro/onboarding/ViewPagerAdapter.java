/*
 * Feeds a ViewPager one page per string in the given list, each page inflated from pager_item1
 * with the string placed in its tv_pager text view. The page view itself is the key object
 * returned to the pager, so isViewFromObject is an identity check and destroyItem removes that
 * same view.
 */
package com.wellerix.todopro.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.wellerix.todopro.R;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> paymentData;

    public ViewPagerAdapter(Context context, ArrayList<String> paymentData) {
        this.mContext = context;
        this.paymentData = paymentData;
    }

    @Override
    public int getCount() {
        return paymentData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without attaching and then added by hand, because the pager expects
        // instantiateItem to add the page to the container.
        View layout = inflater.inflate(R.layout.pager_item1, collection, false);
        TextView tv = (TextView) layout.findViewById(R.id.tv_pager);
        tv.setText(paymentData.get(i));
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The cast requires the root of pager_item1 to be a RelativeLayout.
        container.removeView((RelativeLayout) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


}
