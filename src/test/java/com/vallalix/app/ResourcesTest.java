/*
 * Checks under Robolectric that the phone_home_search_item layout inflates from the application
 * context and holds both of its history search text views.
 */
package com.vallalix.app;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void layoutInflatedByItsGivenNumberHoldsItsViews() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With a null root the inflater returns the layout's own top view, so the lookups below
		// search only that tree.
		View v = LayoutInflater.from(ctx).inflate(R.layout.phone_home_search_item, null);
		assertNotNull(v.findViewById(R.id.history_search_text));
		assertNotNull(v.findViewById(R.id.history_search_num_text));
	}
}
