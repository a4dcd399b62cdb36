/*
 * Shows notifications in a list. add keeps each MyNotification in a local list, and getCount and
 * getItem read only that list. getView reuses the given row or inflates notification_row, caching
 * its two text views in a holder. It then fills the row with the notification rendered as HTML and
 * its date.
 */
package adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import classes.MyNotification;

import com.weldetec.deals.R;

import java.util.ArrayList;
import java.util.List;

public class Notification_Adaptor extends ArrayAdapter {

	private Context activity;
	ProgressDialog progressDialog;
	/**
	 * Entries count only if added through add(MyNotification), since getCount and getItem read
	 * this list alone.
	 */
	private List noticeList = new ArrayList();

	public Notification_Adaptor(Context context, int resource) {
		super(context, resource);
	}

	public void add(MyNotification object) {
		noticeList.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.noticeList.size();
	}

	public MyNotification getItem(int index) {
		return (MyNotification) this.noticeList.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MessageViewHolder viewHolder;
		// Inflates and looks up views only for new rows; recycled rows carry their holder in the
		// tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.notification_row, parent, false);
			viewHolder = new MessageViewHolder();
			viewHolder.txtnotice = (TextView) row.findViewById(R.id.txtnotice);
			viewHolder.txt_date = (TextView) row.findViewById(R.id.txt_date);
			row.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) row.getTag();
		}

		final MyNotification notification = getItem(position);
		// The text is parsed as HTML for styling; no movement method is set, so links are not
		// tappable.
		String htmlText = "<body>"+notification.getNotification()+"</body>";
		viewHolder.txtnotice.setText(Html.fromHtml(htmlText));
		// Concatenating with "" turns any date type into text, and a null date shows as "null".
		viewHolder.txt_date.setText(""+notification.getNoticeDate());
		return row;
	}

	static class MessageViewHolder {

		public TextView txtnotice;
		public TextView txt_date;

	}

}
