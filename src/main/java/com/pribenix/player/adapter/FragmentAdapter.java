package com.pribenix.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pribenix.player.BookFragment;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
	private List<BookFragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<BookFragment> list) {
		super(fm);
		fragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
