/*
 * Holds one chat message and works out its author while it is being built, by reading the local
 * database. The flag is set when the sender equals the stored user id. The display name then comes
 * from the first stored user, or from the sector whose branduid matches the sender.
 */
package classes;

import android.content.Context;

import database.SQLiteAdapter;
import database.Sector;
import database.User;

import java.util.ArrayList;

// A chat message; the flag tells the user's own messages (sent by the stored user id) from the others
public class MyMessage {
	private long id;
	private String sender, reciver, msg, date, messagetype, sendflag, name;
	private boolean flag;

	public MyMessage(long id, String sender, String reciver, String msg, String date, String messagetype,
			String sendflag, Context context) {
		this.id = id;
		this.sender = sender;
		this.reciver = reciver;
		this.msg = msg;
		this.date = date;
		this.messagetype = messagetype;
		this.sendflag = sendflag;

		SQLiteAdapter db = new SQLiteAdapter(context);
		db.openToRead();
		flag = db.getUserID().equals(sender);
		// The raw sender id stays as the name when no user row or matching sector exists; when
		// several sectors match, the last one in the list wins.
		name = sender;
		if (flag) {
			ArrayList<User> users = db.retrieveAllUser();
			if (!users.isEmpty())
				name = users.get(0).getName();
		} else {
			for (Sector sector : db.retrieveAllSectors()) {
				if (sector.getBranduid().equals(sender))
					name = sector.getBrand_name();
			}
		}
		db.close();
	}

	public boolean getFlag() { return flag; }
	public String getName() { return name; }
	public String getSender() { return sender; }
	public String getReciver() { return reciver; }
	public String getMsg() { return msg; }
	public String getDate() { return date; }
	public String getmessagetype() { return messagetype; }
}
