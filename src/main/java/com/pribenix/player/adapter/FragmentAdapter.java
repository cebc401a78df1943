package com.pribenix.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pribenix.player.BookFragment;

import java.util.List;

/**
 * The shelf's two pages. BookShelf hands a new adapter with new fragments each time it reloads,
 * so the pages are not looked up again by position as FragmentPagerAdapter would: the fragments
 * of the list given are the ones shown.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {
	private List<BookFragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<BookFragment> list) {
		super(fm);
		fragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own instance rather than building one. The pager adds it the first
		// time that page is needed.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		// An empty list gives a pager with no pages.
		return fragmentList.size();
	}
}
