/*
 * Binds address maps to list rows for PhoneAddressListActivity, which must be the context because
 * the constructor casts to it. Each row shows the consignee, region, address and phone, and marks
 * the default address with a selected image. Taps on the row's buttons go to the given Handler as
 * a message whose bundle holds a type and the row position. Every select image bound so far is
 * collected and exposed through getListView.
 */
package com.vallalix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.order.PhoneAddressListActivity;
import com.vallalix.app.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"all"})
public class PhoneAddresListAdapter extends BaseAdapter{

	private LayoutInflater mInflater; 
	private List<Map<String,String>> mListItem;	
	private List<View> listView=new ArrayList<View>();
	private PhoneAddressListActivity main;
	private Context mContext;
	
	private Handler handler;
	
	public PhoneAddresListAdapter(Context context,List<Map<String,String>> listItem,Handler mHeader) {
		mInflater = LayoutInflater.from(context);
		mListItem = listItem;
		mContext=context;
		// Any other context makes this cast throw ClassCastException; main supplies the resources
		// for the select drawables.
		main=(PhoneAddressListActivity) context;
		handler=mHeader;
	}	
	
	@Override
	public int getCount() {
		return mListItem.size();
	}
	
	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0, so row data is only reachable
		// through the list passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" }) 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Each view is inflated once and its children are cached in a ViewHolder tag; recycled
		// views reuse the holder and are only rebound below.
		if (convertView == null) {			 
			holder = new ViewHolder(); 			
			convertView = mInflater.inflate(R.layout.phone_shan_address_listview_item, null);
			
			holder.selectImg=(ImageView) convertView.findViewById(R.id.shan_address_select_img);
			holder.username=(TextView) convertView.findViewById(R.id.shan_address_username);
			holder.regionName=(TextView) convertView.findViewById(R.id.shan_address_regionName);
			holder.phone=(TextView) convertView.findViewById(R.id.shan_address_phone);
			holder.address=(TextView) convertView.findViewById(R.id.shan_address_info);
			holder.udpate=(Button) convertView.findViewById(R.id.shan_address_update);
			holder.delete=(Button) convertView.findViewById(R.id.shan_address_delete);
			holder.setDeault=(RelativeLayout) convertView.findViewById(R.id.shan_address_set_default);
			
			convertView.setTag(holder);

		} else {
				holder = (ViewHolder) convertView.getTag(); 
		} 		

		final Map<String,String> map=mListItem.get(position);
		holder.selectImg.setTag(map.get("isDealutlt"));
		holder.username.setText(map.get("consignee"));
		holder.regionName.setText(map.get("regionName"));
		holder.address.setText(map.get("address"));		
		
		// With no mobile, shows phone alone; with no phone, shows mobile alone; otherwise joins
		// both with four spaces, so mobile A and phone B show as A    B.
		if(Tools.isNull(map.get("mobile"))){
			holder.phone.setText(map.get("phone"));
		}else{
			if(Tools.isNull(map.get("phone"))){
				holder.phone.setText(map.get("mobile"));
			}else{
				holder.phone.setText(map.get("mobile")+"    "+map.get("phone"));
			}			
		}		
		
		// isDefault must be present, or equals throws NullPointerException. A value of 1 shows the
		// selected image; anything else shows the unselected one.
		if(map.get("isDefault").equals("1")){
			holder.selectImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
		}else{
			holder.selectImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
		}
		// The tag holds the row's isDefault value, so views from getListView can be checked
		// without the data list.
		holder.selectImg.setTag(map.get("isDefault"));		
		
		// Listeners are set on every bind so the captured position matches the row a recycled view
		// now shows. Update sends type 1, delete type 2 and set-default type 3.
		holder.udpate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Message msg=new Message();
				// getData creates the bundle if the message has none, so values can be put into it
				// directly.
				msg.getData().putInt("type",1);
				msg.getData().putInt("position",position);
				
				handler.sendMessage(msg);
			}			
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Message msg=new Message();
				msg.getData().putInt("type",2);
				msg.getData().putInt("position",position);
				
				handler.sendMessage(msg);
			}			
		});
		
		holder.setDeault.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Message msg=new Message();
				msg.getData().putInt("type",3);
				msg.getData().putInt("position",position);
				handler.sendMessage(msg);
			}			
		});		
		
		// Adds the image once; recycled views are already in the list.
		if(!listView.contains(holder.selectImg)){
			listView.add(holder.selectImg);
		}
			
		return convertView;
	}	
	
	final class ViewHolder { 	
		public ImageView selectImg;	
		public TextView  username;
		public TextView  regionName;
		public TextView  phone;
		public TextView  address;	
		
		public Button udpate;
		public Button delete;
		
		public RelativeLayout setDeault;
	}

	// Returns the live list, not a copy, holding each distinct select image view bound so far.
	public List<View> getListView() {
		return listView;
	}
}
