package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.weldetec.deals.R;

import java.util.ArrayList;

// The list of the "Follow us" dialog, a text row each
public class FollowAdaptor extends ArrayAdapter<String> {

	public FollowAdaptor(Context context, ArrayList<String> names) {
		super(context, R.layout.dorpdowntext, names);
	}
}
