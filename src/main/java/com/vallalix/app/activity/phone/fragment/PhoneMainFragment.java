/*
 * Runs the phone app's main screen: a bottom bar of five icons switches between stacked container
 * views, and each container is filled with a child fragment through the activity's support
 * FragmentManager. onCreateView inflates the layout, binds the views in initComponse, and shows
 * the home tab first through changeMainFragment. changeMainFragment is the one switch point: index
 * 3 opens the cart or login activity instead of a tab, while the other indices reset the icons,
 * hide every container, and show one container with its fragment. The home and category fragments
 * are committed only once, tracked by flags, but the favorite and mine tabs are replaced on every
 * selection. The left sliding menu of PhoneMainActivity gates both icon clicks and touches on the
 * content.
 */
package com.vallalix.app.activity.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.order.PhoneCartActivity;
import com.vallalix.app.common.data.VerbierData;

import java.util.ArrayList;

public class PhoneMainFragment  extends Fragment{
	
	/**
	 * Static, so each onCreateView overwrites it with the newest inflated view; it is null until
	 * the first inflate.
	 */
	public static TextView cartNumText;
	
	/**
	 * Set from getActivity() in onCreateView; every method here uses its mSlidingMenu or fragment
	 * manager, so onCreateView must run first.
	 */
	private PhoneMainActivity main;
	
	public View backView;
	
//	底部按钮
	private RelativeLayout bottomLayout;
//	各功能的图标
	private ImageView homeView,catageView,favView,shopView,mineView;
	
	/**
	 * Containers stacked in the layout; changeMainFragment hides all six, then makes at most one
	 * visible, and linshiLayout is only ever hidden here.
	 */
	private View homeLayout ,catagerLayout ,shopcatLayout,favoriteLayout,vallalixLayout,linshiLayout ;
	
    /**
     * Static, so tapping the home icon reuses this instance; each onCreateView replaces it with a
     * new one.
     */
    public static PhoneHomeFragment homeFragment;
	
	private ViewPager mPager;
	/**
	 * Gets one empty placeholder page in onCreateView and is read by MyAdapter.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyAdapter mAdapter;
	
//	页首标志
	private boolean homeFlag,shopFlag,catageFlag,favoriteFlag,shanFlag;
	
	/**
	 * Set to true when an inner page is put into the mine container.
	 */
	private boolean isLoadInnerPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.main = (PhoneMainActivity) this.getActivity();
		View mView = inflater.inflate(R.layout.phone_main_fragment, null);
		PhoneEmptyFragment page1 =new PhoneEmptyFragment();
		pagerItemList.add(page1); 
		initComponse(mView);
		homeFragment = new PhoneHomeFragment();
		// homeFlag starts false, so this first call commits homeFragment into the home container.
		changeMainFragment(homeFragment,0);//首次开始显示主页面
		return mView;
	}
	
	private void initComponse( View mView){
		bottomLayout = (RelativeLayout)mView.findViewById(R.id.phone_home_bottom_btn);
		homeView = (ImageView)mView.findViewById(R.id.phone_home_bottom_home);
		catageView = (ImageView)mView.findViewById(R.id.phone_home_bottom_catage);
		favView = (ImageView)mView.findViewById(R.id.phone_home_bottom_favorite);
		shopView = (ImageView)mView.findViewById(R.id.phone_home_bottom_shopcat);
		mineView = (ImageView)mView.findViewById(R.id.phone_home_bottom_mine);

		homeLayout = mView.findViewById(R.id.main_fragment_home);
		catagerLayout = mView.findViewById(R.id.main_fragment_catage);
		shopcatLayout = mView.findViewById(R.id.main_fragment_shopcat);
		favoriteLayout = mView.findViewById(R.id.main_fragment_favorite);
		vallalixLayout = mView.findViewById(R.id.main_fragment_vallalix);
		linshiLayout = mView.findViewById(R.id.main_fragment_other);
		cartNumText = (TextView) mView.findViewById(R.id.phone_home_bottom_shopcat_num_txt);
		
		backView = mView.findViewById(R.id.phone_slide_main);
		
		homeView.setOnClickListener(selectIndex);
		catageView.setOnClickListener(selectIndex);
		favView.setOnClickListener(selectIndex);
		shopView.setOnClickListener(selectIndex);
		mineView.setOnClickListener(selectIndex);
		
		// Returning true consumes touches while the left menu is open, so the content underneath
		// gets no taps until the menu closes.
		backView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return main.mSlidingMenu.isShowLeft();
			}
		});
		
	}
	
	View.OnClickListener selectIndex = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored while the left menu is open; sliding is enabled here and may be
			// turned off again by changeMainFragment for the home tab.
			if(!main.mSlidingMenu.isShowLeft()){
				main.mSlidingMenu.setCanSliding(true, false);
				if(v == homeView){
					changeMainFragment(homeFragment,0);
				}
				else if(v == catageView){
					// A new instance is built on every tap, but because of catageFlag only the one
					// from the first tap is committed.
					changeMainFragment(new PhoneCatageFragment(),1);
				}
				else if(v == favView){
					changeMainFragment(new PhoneFavoriteFragment(),2);
				}
				else if(v == shopView){
					// For index 3 changeMainFragment opens an activity, and this fragment is never
					// attached.
					changeMainFragment(new PhoneShopCatFragment(),3);
				}
				else if(v == mineView){
					changeMainFragment(new PhoneMineFragment(),4);
				}
			}
		}
	};
	
	/**
	 * Replaces whatever is in container Id, tagged "fragment", with a fade; commit() is
	 * asynchronous, so the fragment is attached later on the main thread.
	 */
	public void goHOme(Fragment fragMent , int Id) {
		FragmentTransaction ft;
		ft = this.main.getSupportFragmentManager().beginTransaction();
		ft.replace(Id, fragMent, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	/**
	 * Same as goHOme, but the new fragment enters from the left and the old one leaves to the
	 * right.
	 */
	public void goHOmeAnim(Fragment fragMent , int Id) {
		FragmentTransaction ft;
		ft = this.main.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.anim_from_left, R.anim.anim_to_right);
		ft.replace(Id, fragMent, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	/**
	 * Puts an inner page into the mine container and hides the bottom bar and sliding; both stay
	 * off until changeMainFragment turns them back on for a tab.
	 */
	public void showVallaLixFragment(Fragment fragment){
		bottomLayout.setVisibility(View.GONE);
		this.main.mSlidingMenu.setCanSliding(false, false);
		isLoadInnerPage = true;
		FragmentTransaction ft;
		ft = this.main.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.anim_from_right, R.anim.anim_to_left);
		ft.replace(R.id.main_fragment_vallalix, fragment, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	/**
	 * Same steps as showVallaLixFragment, with the left-to-right animations used for going back.
	 */
	public void hideVallaLixFragment(Fragment fragment){
		bottomLayout.setVisibility(View.GONE);
		this.main.mSlidingMenu.setCanSliding(false, false);
		isLoadInnerPage = true;
		FragmentTransaction ft;
		ft = this.main.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.anim_from_left, R.anim.anim_to_right);
		ft.replace(R.id.main_fragment_vallalix, fragment, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	public void changeMainFragment(Fragment fragMent ,int index ){
		// For example, the shop icon gives index 3: a logged-in user gets PhoneCartActivity with
		// type 0, anyone else gets the login screen, and no container changes.
		if (index==3) {
			Intent intent = new Intent();
			if (VerbierData.isLogin(main)) {
				PhoneCartActivity.type=0;
				intent.setClass(main, PhoneCartActivity.class);
			} else {
				intent.setClass(main, PhoneLoginActivity.class);
			}
			startActivity(intent);
			main.overridePendingTransition(R.anim.anim_from_bottom,
					R.anim.anim_to_top);
			
		} else {
			// Turns the bar and sliding back on after an inner page turned them off.
			bottomLayout.setVisibility(View.VISIBLE);
			this.main.mSlidingMenu.setCanSliding(true, false); 
			// Clearing all five icons and then setting only the chosen one leaves an image on the
			// active tab alone.
			homeView.setImageBitmap(null);
			catageView.setImageBitmap(null);
			favView.setImageBitmap(null);
			shopView.setImageBitmap(null);
			mineView.setImageBitmap(null);

			linshiLayout.setVisibility(View.INVISIBLE);
			homeLayout.setVisibility(View.INVISIBLE);
			catagerLayout.setVisibility(View.INVISIBLE);
			shopcatLayout.setVisibility(View.INVISIBLE);
			favoriteLayout.setVisibility(View.INVISIBLE);
			vallalixLayout.setVisibility(View.INVISIBLE);
			
			switch(index){
			case 0: homeLayout.setVisibility(View.VISIBLE);
					// Turns sliding back off for home, overriding the enable just above.
					this.main.mSlidingMenu.setCanSliding(false, false);
					if(!homeFlag){
						homeFlag = true;
						goHOme(fragMent,R.id.main_fragment_home);
					}
					homeView.setImageDrawable(getResources().getDrawable(R.drawable.phone_home_bottom_home));
					break;
			case 1:  catagerLayout.setVisibility(View.VISIBLE);
					if(!catageFlag){
						catageFlag = true;
						goHOme(fragMent,R.id.main_fragment_catage);
					}
					catageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_home_bottom_catage));
					break;
			
			case 2:favoriteLayout.setVisibility(View.VISIBLE);
					// No flag here, so every selection replaces the favorite fragment with the new
					// instance.
					goHOme(fragMent,R.id.main_fragment_favorite);
					favView.setImageDrawable(getResources().getDrawable(R.drawable.phone_home_bottom_favorite));
					break;
			
			case 4: vallalixLayout.setVisibility(View.VISIBLE);
					// The activity's static argument map is reset before the mine fragment is
					// replaced.
					PhoneMainActivity.initArgMap();
					goHOme(fragMent,R.id.main_fragment_vallalix);
					mineView.setImageDrawable(getResources().getDrawable(R.drawable.phone_home_bottom_mine));
					break;
			}
		}
	}
	
	/**
	 * Pager adapter over pagerItemList; positions past the end fall back to the first page.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		 public MyAdapter(FragmentManager fm)
		   {
		    super(fm);
		   }
		 
		 public int getCount() {
			return pagerItemList.size();
		  }
		 
		 @Override
		 public Fragment getItem(int position) {
			 Fragment fragment ;
			 if(position<pagerItemList.size()){
				 fragment = pagerItemList.get(position);
			 }
			 else{
				 // With one page in the list, position 2 returns the page at index 0.
				 fragment = pagerItemList.get(0);
			 }
			return fragment;
		 }
		
	}
	
}
