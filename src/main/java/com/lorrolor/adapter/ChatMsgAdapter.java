/*
 * Fills a chat list, one row per ChatMsgEntity, in one of four layouts chosen by the entity's
 * numeric type string: 0 left text, 1 right text, 2 left image, 3 right image. getView builds a
 * fresh row when none is passed in and stores a holder of its child views as the row's tag; when a
 * row is passed in for reuse, it reads that holder back and only rebinds it. Text goes through
 * FaceConversionUtil and images through the Universal Image Loader singleton. Tapping an image
 * opens MyDialogImage. The static context set by the constructor is shared with the static
 * helpers, so an adapter must be created before mImageloader is called.
 */
package com.lorrolor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.ChatMsgEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrolor.R;
import com.lorrolor.menu.MyDialogImage;
import com.lorrolor.utils.FaceConversionUtil;
import com.lorrolor.utils.LorrolorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself, not a copy, so edits to that list change what getCount and
	 * getView return.
	 */
	private List<ChatMsgEntity> coll;// 消息对象数组
	private LayoutInflater mInflater;// 通过构造器，传输进来。。
	/**
	 * Static, so every adapter instance shares it and the last one constructed sets it; the
	 * application context is stored so this field does not keep an Activity alive.
	 */
	private static Context context;
	public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll) {
		super();
		this.coll = coll;
		// The inflater comes from the context passed in, before that context is reduced to the
		// application context below.
		mInflater = LayoutInflater.from(context);
		this.context = context.getApplicationContext();
	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	public static final String VALUE = "value"; // 值
	public static final String KEY = "key"; // 键	 
	public static final int VALUE_TIME_TIP = 0;// 时间
	public static final int VALUE_LEFT_TEXT = 1; //左文字
	public static final int VALUE_LEFT_IMAGE = 2; //左图片
	public static final int VALUE_LEFT_AUDIO = 3; //左音频
	
	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when messages are inserted or
		// removed.
		return position;
	}

	
	/**
	 * 得到当前条目的类型
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		int itemType = 0;
		try {
			// Integer.parseInt throws on null or non-numeric text, and the empty catch then leaves
			// the type at 0; for example "3" gives 3 and "abc" gives 0.
			itemType = Integer.parseInt(entity.getIsComMeg());
			// Debug logging only runs when LorrolorUtils.logFlag is set.
			if (LorrolorUtils.logFlag) Log.e("TYPE:",itemType+"" );
		} catch (Exception e) {
		}		
		return itemType;
	}

	/**
	 * 有多少种不同的条目的类型。。
	 */
	@Override
	public int getViewTypeCount() {

		// Matches the four layouts in getView, types 0 to 3; ListView uses this to keep a separate
		// pool of reusable rows for each type.
		return 4;
	}

	/**
	 * 得到条目的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMsgEntity entity = coll.get(position);
		RightText holder2 = null ; //文字（导航）
		// Read through getItemViewType, so a non-numeric type string falls back to type 0 here
		// as well.
		int msgType = getItemViewType(position);// 得到当前的类型
		// ListView only passes back a row built for the same view type, which is why each reuse
		// branch below can cast getTag() to that type's holder.
		if (convertView == null) {
			
		 switch (msgType) {
				case 0: // 导航（时间）				
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left , null);
					ViewHolder holder = new ViewHolder();
					holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					// Appending "" always yields a non-null string, so TimeStamp2Date's
					// current-time branch is never taken from here, and a non-numeric date makes
					// parseLong throw.
					holder.tvSendTime.setText(TimeStamp2Date(entity.getDate() + ""));
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, entity.getText());
					holder.tvContent.setText(spannableString);
					convertView.setTag(holder);
					break;
				case 1://文字右
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);	
					holder2 = new RightText();
					holder2.sdk_tvSendTime = (TextView) convertView.findViewById(R.id.sdk_tv_sendtime);
					holder2.sdk_tvContent = (TextView) convertView.findViewById(R.id.sdk_tv_chatcontent);
					// Only this case catches a bad date and shows an empty time; the other cases
					// let the exception leave getView.
					try {
						holder2.sdk_tvSendTime.setText(TimeStamp2Date(entity.getDate() + ""));
					} catch (Exception e) {
						holder2.sdk_tvSendTime.setText("");
					}
					if (LorrolorUtils.logFlag) Log.e("..........................................................", entity.getText());
					// 把数据展示至View。
					SpannableString spanna = FaceConversionUtil.getInstace().getExpressionString(context, entity.getText());
					holder2.sdk_tvContent.setText(spanna);
					
					convertView.setTag(holder2);
					break;
				case 2: //图片（左）
					convertView = mInflater.inflate(R.layout.chatting_item_msg_image_left, null);
					LeftImage holder_1 = new LeftImage();
					holder_1.l_tv_sendtime= (TextView) convertView.findViewById(R.id.l_tv_sendtime);
					holder_1.Imagecontent = (ImageView) convertView.findViewById(R.id.tv_chatimage);
					convertView.setTag(holder2);
					
					holder_1.l_tv_sendtime.setText(TimeStamp2Date(entity.getDate() + ""));
					 // The anonymous listener captures this position's entity, so a tap sends that
					 // message's source URL and local image path.
					 holder_1.Imagecontent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent Inte = new Intent(v.getContext(), MyDialogImage.class);
							Inte.putExtra("url",  entity.getSourceurl());
							try {
								// An empty local path is replaced by the fixed extra "22", and so
								// is any exception thrown while reading the path.
								if (!"".equals(entity.getLocalimage())) {
									if (LorrolorUtils.logFlag) Log.e("....", entity.getLocalimage());
									Inte.putExtra("locationurl", entity.getLocalimage());
								} else {
									Inte.putExtra("locationurl", "22");
								}
							} catch (Exception e) {
								Inte.putExtra("locationurl", "22");
							}
							v.getContext().startActivity(Inte);
						}
					});
					mImageloader(entity.getText(),holder_1.Imagecontent);
					// This setTag runs after the one above and replaces it, so the reuse branch
					// finds a LeftImage holder.
					convertView.setTag(holder_1);
					break;
				case 3:
					convertView = mInflater.inflate(R.layout.chatting_item_msg_image_right, null);
					RightImage holder3 = new RightImage();
					holder3.i_tv_sendtime= (TextView) convertView.findViewById(R.id.i_tv_sendtime);
					holder3.i_Imagecontent = (ImageView) convertView.findViewById(R.id.i_tv_chatimage);
					if (LorrolorUtils.logFlag) Log.e("...................", entity.getText());
					holder3.i_tv_sendtime.setText(TimeStamp2Date(entity.getDate() + ""));
					mImageloader(entity.getText(),holder3.i_Imagecontent);
					holder3.i_Imagecontent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (LorrolorUtils.logFlag) Log.e("......................", "我被点击啦");
							Intent Inte = new Intent(v.getContext(), MyDialogImage.class);
							Inte.putExtra("url",  entity.getSourceurl());
							try {
								if (!"".equals(entity.getLocalimage())) {
									if (LorrolorUtils.logFlag) Log.e("....", entity.getLocalimage());
									Inte.putExtra("locationurl", entity.getLocalimage());
								} else {
									Inte.putExtra("locationurl", "22");
								}
							} catch (Exception e) {
								Inte.putExtra("locationurl", "22");
							}
							v.getContext().startActivity(Inte);
						}
					});
					convertView.setTag(holder3);
				default:
					break;
			}	

		} else {			
			// Reuse path: the holder is taken from the tag and every field is written again,
			// because the recycled row still shows the message it was last bound to.
			switch (msgType) {
			 case 0://导航（时间）					
				    ViewHolder holder_time = (ViewHolder) convertView.getTag();
				    holder_time.tvSendTime.setText(TimeStamp2Date(entity.getDate() + ""));
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, entity.getText());			   
					holder_time.tvContent.setText(spannableString);
				    break;
				case 1: // 客户的消息(右)
					RightText holder_send = (RightText) convertView.getTag();					
					holder_send.sdk_tvSendTime.setText(TimeStamp2Date(entity.getDate() + ""));
					// 把数据展示至View。
			        SpannableString spanna = FaceConversionUtil.getInstace().getExpressionString(context, entity.getText());
			        holder_send.sdk_tvContent.setText(spanna);	
					break ;
				case 2 : //图片（左） 
					LeftImage holder_pic = (LeftImage) convertView.getTag();
					try {
						holder_pic.l_tv_sendtime.setText(TimeStamp2Date(entity.getDate() + ""));
					} catch (Exception e) {
					}
					
					// A new listener is set on each bind and replaces the old one, so a recycled
					// image opens the entity now shown rather than the one it was built for.
					holder_pic.Imagecontent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent Inte = new Intent(v.getContext(), MyDialogImage.class);
							Inte.putExtra("url",  entity.getSourceurl());
							try {
								if (!"".equals(entity.getLocalimage())) {
									if (LorrolorUtils.logFlag) Log.e("....", entity.getLocalimage());
									Inte.putExtra("locationurl", entity.getLocalimage());
								} else {
									Inte.putExtra("locationurl", "22");
								}
							} catch (Exception e) {
								Inte.putExtra("locationurl", "22");
							}
							v.getContext().startActivity(Inte);
						}
					});
					mImageloader(entity.getText(),holder_pic.Imagecontent);
					break;
				case 3:
					RightImage holder4 = (RightImage) convertView.getTag();					
					holder4.i_tv_sendtime.setText(TimeStamp2Date(entity.getDate() + ""));
					mImageloader(entity.getText(),holder4.i_Imagecontent);		
					holder4.i_Imagecontent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (LorrolorUtils.logFlag) Log.e("......................", "我被点击啦");
							Intent Inte = new Intent(v.getContext(), MyDialogImage.class);
							Inte.putExtra("url",  entity.getSourceurl());
							try {
								if (!"".equals(entity.getLocalimage())) {
									if (LorrolorUtils.logFlag) Log.e("....", entity.getLocalimage());
									Inte.putExtra("locationurl", entity.getLocalimage());
								} else {
									Inte.putExtra("locationurl", "22");
								}
							} catch (Exception e) {
								Inte.putExtra("locationurl", "22");
							}
							v.getContext().startActivity(Inte);
						}
					});
				default:
					break;
			}	

		}
		return convertView;
	}

	
	/**
	 * View holders that cache the findViewById results for each layout, so a reused row is not
	 * searched again.
	 */
	class LeftImage{
		public TextView l_tv_sendtime;   
		public ImageView Imagecontent;
	}
	class RightImage{
		public TextView i_tv_sendtime;   
		public ImageView i_Imagecontent;
	}
	class RightText{
		public TextView sdk_tvSendTime;
		public TextView sdk_tvContent;
	}
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
	}


	// 时间戳转换成时间(精确到秒)
	@SuppressLint("SimpleDateFormat")
	public static String TimeStamp2Date(String timestampString) {
		String date = "";
		// Null gives the current time; any other value is read as epoch milliseconds and formatted
		// in the device's default time zone, so "0" gives the instant 1970-01-01 00:00:00 UTC
		// shown in local time.
		if (timestampString == null) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			date = sDateFormat.format(new java.util.Date());
		} else {
			// parseLong throws NumberFormatException for text such as "null" or "", and this
			// method does not catch it.
			Long timestamp = Long.parseLong(timestampString);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sd.format(new Date(timestamp));
		}

		return date;
	}
	
    /**
     * Loads the image at url into image without blocking the caller, using options built afresh on
     * each call: a launcher icon while loading, pic_icon for an empty URI or a failure, memory and
     * disk caching, and a corner radius of 5.
     */
    public static void  mImageloader(String url ,ImageView image){  	 
        // 创建显示图片的配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.pic_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pic_icon) // 设置图片加载或解码过程中发生错误显示的图片            
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance(); // 获取到ImageLoader的实例
		// init uses the static context, so it depends on an adapter having been constructed first.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context)); // 调用init方法
		// The bitmap arrives later, so a recycled ImageView is pointed at the new URL on every
		// bind.
		imageLoader.displayImage(url, image, options); // 加载图片到imageView
    }

}
