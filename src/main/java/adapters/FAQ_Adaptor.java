package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.weldetec.deals.R;

import java.util.ArrayList;

// The FAQ list of a chat, a text row each
public class FAQ_Adaptor extends ArrayAdapter<String> {

	public FAQ_Adaptor(Context context, ArrayList<String> faqs) {
		super(context, R.layout.dorpdowntext, faqs);
	}
}
