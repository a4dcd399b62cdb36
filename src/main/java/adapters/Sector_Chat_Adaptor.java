/*
 * Binds each Sector to a chat_row view, reusing the recycled row when the list passes one in. The
 * logo is chosen per row: a missing or empty logo address shows the bundled app logo, and any
 * other address goes to the shared Volley ImageLoader, which shows a loading image until the
 * picture arrives and an error image if the fetch fails.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.weldetec.deals.AppController;
import com.weldetec.deals.R;

import database.Sector;

import java.util.ArrayList;

// The chat list: a row a chat with its logo, name, last message and date
public class Sector_Chat_Adaptor extends ArrayAdapter<Sector> {

	public Sector_Chat_Adaptor(Context context, ArrayList<Sector> chats) {
		super(context, R.layout.chat_row, chats);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.chat_row, parent, false);
		}
		Sector chat = getItem(position);
		ImageView logo = (ImageView) row.findViewById(R.id.imgLogo);
		// Null is tested first so that equals is never called on a null address; an empty address
		// would otherwise be handed to the image loader.
		if (chat.getBrand_logo() == null || chat.getBrand_logo().equals("")) {
			logo.setImageResource(R.drawable.applogo1);
		} else {
			AppController.getInstance().getImageLoader().get(chat.getBrand_logo(),
					ImageLoader.getImageListener(logo, R.drawable.ico_loading, R.drawable.ico_error));
		}
		((TextView) row.findViewById(R.id.txtGridName)).setText(chat.getBrand_name());
		((TextView) row.findViewById(R.id.txt_lastmsg)).setText(chat.getLastmsg());
		((TextView) row.findViewById(R.id.txt_date_time)).setText(chat.getDate());
		return row;
	}
}
