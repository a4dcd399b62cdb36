/*
 * Shows chat messages in a list. Each MyMessage passed to add is kept in a local list that
 * getCount and getItem read. getView inflates msg_row only when no recycled row is given and
 * caches its views in a MessageViewHolder. The message type picks how the body is drawn: linked
 * HTML text with a speak button, a downsampled bitmap from a file path, or HTML with inline
 * images. The flag picks the bubble side and which user id goes to the image viewer. A single
 * TextToSpeech engine is created on the first inflation and reports readiness through onInit.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.MyMessage;

import com.weldetec.deals.Activity_Chat_Imageview;
import com.weldetec.deals.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends ArrayAdapter implements
		TextToSpeech.OnInitListener {

	/**
	 * Read by speakOut when the speech engine reports a successful start.
	 */
	String finalmessage;
	/**
	 * getCount and getItem read only this list, so a message is shown only if it arrives through
	 * add(MyMessage).
	 */
	private List msgList = new ArrayList();
	/**
	 * Shared by every row; it stays null until the first row is inflated.
	 */
	TextToSpeech tts;

	public MessageAdapter(Context context, int resource) {
		super(context, resource);
	}

	/**
	 * Stores the message both here and in the ArrayAdapter store, whose add by default notifies
	 * the list to redraw.
	 */
	public void add(MyMessage object) {
		msgList.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.msgList.size();
	}

	/**
	 * The raw list needs a cast; an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public MyMessage getItem(int index) {
		return (MyMessage) this.msgList.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MessageViewHolder viewHolder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.msg_row, parent, false);
			viewHolder = new MessageViewHolder();
			viewHolder.txtSender = (TextView) row.findViewById(R.id.txtSender);
			viewHolder.txtMsg = (TextView) row.findViewById(R.id.txtMessage);
			viewHolder.imgMsg = (ImageView) row.findViewById(R.id.imageView1);
			viewHolder.imgMsgSpeech = (ImageView) row.findViewById(R.id.imageView2);
			viewHolder.txt_date = (TextView) row.findViewById(R.id.txt_date);
			// Bound to the application context and built once; onInit is called back when the
			// engine is ready.
			if (tts == null)
				tts=new TextToSpeech(getContext().getApplicationContext(),this);
			viewHolder.myLayout = (RelativeLayout) row
					.findViewById(R.id.msgLay);
			row.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) row.getTag();
		}

		// Every view is set again below because a recycled row still shows the previous message's
		// values.
		final MyMessage message = getItem(position);
		viewHolder.txtSender.setText(message.getName());
		// The comparison is case-sensitive, so only "text" and "Image" match; any other type, such
		// as "image", takes the HTML-with-images branch, and a null type throws.
		if (message.getmessagetype().equals("text")) {
		    String htmlText = "<body>"+message.getMsg()+"</body>";
			viewHolder.txtMsg.setText(Html.fromHtml(htmlText));
			viewHolder.txtMsg.setVisibility(View.VISIBLE);
			// Without LinkMovementMethod, links parsed from the HTML would show but not respond to
			// taps.
			viewHolder.txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.imgMsg.setVisibility(View.GONE);
			viewHolder.imgMsgSpeech.setVisibility(View.VISIBLE);
			// The listener captures this row's message; QUEUE_FLUSH drops any speech still playing
			// before reading the new text.
			viewHolder.imgMsgSpeech.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	               	tts.speak(message.getMsg(), TextToSpeech.QUEUE_FLUSH,null);
	              
	            }
	        });
			
		
		} else if (message.getmessagetype().equals("Image")) {
			viewHolder.txtMsg.setVisibility(View.GONE);
			// Here the message body is a local file path; it is decoded at roughly 220 by 220 or
			// larger.
			Bitmap bm = decodeSampledBitmapFromUri(message.getMsg(), 220, 220);
			viewHolder.imgMsg.setImageBitmap(bm);
			viewHolder.imgMsg.setVisibility(View.VISIBLE);
			viewHolder.imgMsgSpeech.setVisibility(View.GONE);
		} else {
			System.out.println("## aa");
			String htmlText = "<body>"+message.getMsg()+"</body>";

			// Each img tag's src is resolved to a drawable by ImageGetter.
			viewHolder.txtMsg.setText(Html.fromHtml(htmlText, new ImageGetter(), null));
			viewHolder.txtMsg.setVisibility(View.VISIBLE);
			viewHolder.imgMsg.setVisibility(View.GONE);
			viewHolder.imgMsgSpeech.setVisibility(View.GONE);

		}

		// Messages with a true flag sit on the right with a 70 px left margin. The speak icon
		// becomes INVISIBLE, which keeps its space and overrides the VISIBLE set for text. The
		// viewer receives the receiver id.
		if (message.getFlag()) {
			viewHolder.myLayout
					.setBackgroundResource(R.drawable.chat_bubble_right);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(70, 0, 0, 0);
			  viewHolder.imgMsgSpeech.setVisibility(View.INVISIBLE);
		viewHolder.txt_date.setText(message.getDate());
		viewHolder.txt_date.setPadding(0, 0, 5, 5);
			viewHolder.txtMsg.setTextColor(Color.BLACK);
			viewHolder.txtMsg.setPadding(5, 0, 0, 5);
			viewHolder.imgMsg.setPadding(5, 0, 0, 5);
			// Opens the full-screen viewer with the message body as imageurl. NEW_TASK is required
			// because the activity is started from the application context rather than an
			// Activity.
			viewHolder.imgMsg.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	            	 Intent i= new Intent(getContext(),Activity_Chat_Imageview.class);
	            	 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            i.putExtra("imageurl", message.getMsg());
	            i.putExtra("flag", "Chat");
	            i.putExtra("id", message.getReciver());
	            i.putExtra("name", message.getName());
	            getContext().getApplicationContext().startActivity(i);
	            }
	        });
			viewHolder.myLayout.setLayoutParams(params);
		}

		else if (!message.getFlag()) {
			viewHolder.myLayout
					.setBackgroundResource(R.drawable.chat_bubble_left);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 70, 0);
			viewHolder.txtMsg.setTextColor(Color.BLACK);
			viewHolder.txtMsg.setPadding(2, 0, 0, 5);
			viewHolder.imgMsg.setPadding(2, 0, 0, 5);
			viewHolder.txt_date.setText(message.getDate());
			viewHolder.txt_date.setPadding(0, 0, 5, 5);
			viewHolder.imgMsg.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	            	  Intent i= new Intent(getContext(),Activity_Chat_Imageview.class);
	            	  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            i.putExtra("imageurl", message.getMsg());
	            i.putExtra("flag", "Chat");
	            i.putExtra("id", message.getSender());
	            i.putExtra("name", message.getName());
	            getContext().getApplicationContext().startActivity(i);
	            }
	        });
			viewHolder.myLayout.setLayoutParams(params);
		}
		return row;
	}
	
	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, fills only outWidth and
	 * outHeight. The second pass decodes with the computed sample size. The result is null if the
	 * file cannot be decoded.
	 */
	public Bitmap decodeSampledBitmapFromUri(String imageuri, int reqWidth,int reqHeight) {

		Bitmap bm = null;
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageuri, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(imageuri, options);

		return bm;
	}

	/**
	 * Divides the shorter side by its target and rounds. For example, a 1000x800 image with
	 * 220x220 gives round(800/220) = round(3.64) = 4, roughly 250x200 after decoding. A 400x250
	 * image gives round(250/220) = 1, meaning no downsampling.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * Holds the views looked up once per inflated row so that recycled rows skip findViewById.
	 */
	static class MessageViewHolder {

		public TextView txtSender;
		public TextView txtMsg;
		public TextView txt_date;
		public ImageView imgMsg;
		public ImageView imgMsgSpeech;
		public ImageView imgMsgNotice;
		public RelativeLayout myLayout;

	}

	/**
	 * Maps the src of an HTML img tag to a drawable. "#4#" gives whistle_icon, and every other
	 * source, matched or not, gives applogo1.
	 */
	private class ImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {
			int id;

			if (source.equals("#1#")) {
				id = R.drawable.applogo1;
				System.out.println();
			} else if (source.equals("#2#")) {
				id = R.drawable.applogo1;
				System.out.println();
			} else if (source.equals("#3#")) {
				id = R.drawable.applogo1;
				System.out.println();
			} else if (source.equals("#4#")) {
				id = R.drawable.whistle_icon;
				System.out.println();
			} else {
				id = R.drawable.applogo1;
			}

			Context c = MessageAdapter.this.getContext().getApplicationContext();
			Drawable d = c.getResources().getDrawable(id);
			// Html needs explicit bounds; the drawable's intrinsic size is used so it draws at its
			// natural size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}
	/**
	 * Sets US English once the engine starts. If the language data is missing or unsupported it
	 * only logs; otherwise it calls speakOut.
	 */
	@Override
	public void onInit(int status) {
		 if (status == TextToSpeech.SUCCESS) {
			 
	            int result = tts.setLanguage(Locale.US);
	 
	            if (result == TextToSpeech.LANG_MISSING_DATA
	                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
	                Log.e("TTS", "Language is not supported");
	            } else {
	                speakOut();
	            }
	 
	        } else {
	            Log.e("TTS", "Initilization Failed");
	        }
	 
	    }

	private void speakOut() {
		String text = finalmessage;
	}
}
