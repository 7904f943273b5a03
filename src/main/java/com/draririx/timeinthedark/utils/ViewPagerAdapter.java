/*
 * Supplies the pages of a ViewPager from a list of Pager values. instantiateItem inflates a page,
 * fills its images and texts, wires its two store buttons and adds it to the container;
 * destroyItem removes it again. The page view itself serves as the key object, which is why
 * isViewFromObject compares by identity. Tapping a store button sends a view intent for that
 * package's store page and shows a toast if starting it fails.
 */
package com.draririx.timeinthedark.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draririx.nightclockbase.R;
import com.draririx.timeinthedark.model.Pager;

import java.util.List;

/**
 * One page of the other-apps dialog per Pager; a store button shows only while its app is not
 * installed.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Pager> pagers;

	public ViewPagerAdapter(Context context, List<Pager> pagers) {
		this.context = context;
		this.pagers = pagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Pager pager = pagers.get(position);
		// attachToRoot is false because the page is added to the container by hand below, after
		// its fields are filled.
		View page = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);

		((ImageView) page.findViewById(R.id.pagerMainImage)).setImageResource(pager.mainImageDrawable);
		((TextView) page.findViewById(R.id.pagerDescription)).setText(pager.descriptionString);
		((ImageView) page.findViewById(R.id.pagerProIcon)).setImageResource(pager.proIcon);
		((ImageView) page.findViewById(R.id.pagerFreeIcon)).setImageResource(pager.freeIcon);
		((TextView) page.findViewById(R.id.pagerProTitle)).setText(pager.proTitle);
		((TextView) page.findViewById(R.id.pagerFreeTitle)).setText(pager.freeTitle);
		((TextView) page.findViewById(R.id.pagerProPrice)).setText(pager.proPrice);

		setUpStoreButton(page.findViewById(R.id.pagerProButton), pager.proNotInstalled, pager.proPackage);
		setUpStoreButton(page.findViewById(R.id.pagerFreeButton), pager.freeNotInstalled, pager.freePackage);

		// The pager expects instantiateItem to add the view itself; destroyItem undoes exactly
		// this step.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The listener is set even on a hidden button; GONE stops it from being tapped and from taking
	 * layout space.
	 */
	private void setUpStoreButton(View button, boolean notInstalled, final String packageName) {
		button.setVisibility(notInstalled ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redirectToMarket(packageName);
			}
		});
	}

	/**
	 * MyUtils.redirectToMarket only opens this app's own two store pages, so the page's package is
	 * opened here the same way.
	 */
	private void redirectToMarket(String packageName) {
		try {
			// Any exception, such as no activity able to handle the view intent, ends in a toast
			// rather than a crash.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
		catch (Exception e) {
			Toast.makeText(context, "Unable to Connect Try Again", Toast.LENGTH_LONG).show();
		}
	}
}
