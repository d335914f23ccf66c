/*
 * Puts HotelPagerAdapter in a ViewPager on a bare FragmentActivity and checks that it gives three
 * pages titled Section 1 to 3, each a HotelSectionFragment. The main looper is idled so the
 * pager's fragment transactions run before the fragments are looked up.
 */
package com.daltelin.bookhotel.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.daltelin.bookhotel.AppTestRunner;
import com.daltelin.bookhotel.HotelSectionFragment;
import com.daltelin.bookhotel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class HotelPagerAdapterTest {

	/** A caller's host: a FragmentActivity showing a ViewPager with the adapter. */
	@Test
	public void threeSectionPagesInAPager() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		// The pager needs an id because the "android:switcher" fragment tags looked up below
		// contain it.
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		HotelPagerAdapter adapter = new HotelPagerAdapter(host.getSupportFragmentManager());
		pager.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();

		// Page 0 starts with pages 0 and 1 created; moving to 2 adds page 2, and the lookups
		// expect page 0's fragment to stay in the manager, so all three tags are found.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, adapter.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Section " + (i + 1), adapter.getPageTitle(i));
			Fragment page = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
			assertTrue(page instanceof HotelSectionFragment);
		}
		// the shown page's view (support-v4 wraps it) is the hotelsection layout
		Fragment shown = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
		assertEquals(R.layout.hotelsection, ((ViewGroup) shown.getView()).getChildAt(0).getSourceLayoutResId());
	}
}
