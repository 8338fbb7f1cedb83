package com.wellerix.todopro.ui.signin.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.wellerix.todopro.R;

/**
 * The adapter serves four fixed pages, one for each layout in the array.
 */
public class PaymentPageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    int layoutes[] = {R.layout.fragment_payment_page1_frgament, R.layout.fragment_payment_fragment2, R.layout.fragment_payment_fragmnet3,R.layout.fragment_payment_fragment4};

    public PaymentPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return layoutes.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // isViewFromObject and destroyItem cast the page to LinearLayout, so each page
        // layout's root must be a LinearLayout.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // All four pages are inflated on every call, but only the one at the given position is
        // added and returned. The others are thrown away.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.fragment_payment_page1_frgament, container, false);
        TextView textView = view.findViewById(R.id.text);

        View[] views = new View[]{
                view,
                layoutInflater.inflate(R.layout.fragment_payment_fragment2, container, false),
                layoutInflater.inflate(R.layout.fragment_payment_fragmnet3, container, false),
                layoutInflater.inflate(R.layout.fragment_payment_fragment4, container, false),
        };
        container.addView(views[position]);

        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
