/*
 * Wraps the app's local SQLite database of five tables: User, Brands_and_Channel, Message,
 * FAQTable and NotificationTable. A caller first calls openToRead or openToWrite, which set the
 * sqLiteDatabase field every query and change method uses, then calls those methods, then close.
 * The inner SQLiteHelper creates the tables on first open. List-returning reads clear and refill a
 * list field and return that same object, so each call replaces the contents a caller got earlier
 * from the same adapter.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SQLiteAdapter
{
	public static final String MYDATABASE_NAME = "WeldeTec";
    public static final int MYDATABASE_NEW_VERSION = 2;
    public static final int MYDATABASE_OLD_VERSION = 1;
    /**
     * Null until an open method runs; close and every query or change method dereference these, so
     * calling them first throws NullPointerException.
     */
    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;
    private Context context;

    
	/**
	 * Cleared and refilled by retrieveAllUser and returned itself, not a copy.
	 */
	private final ArrayList<User> Userlist = new ArrayList<User>();
	private final ArrayList<FAQ_Table> Faqlist = new ArrayList<FAQ_Table>();
	/**
	 * Shared by all three sector queries, so a call to any of them overwrites the list the others
	 * returned.
	 */
	private final ArrayList<Sector> sector_chat_list = new ArrayList<Sector>();
	private final ArrayList<NotificationTable> Notification_list = new ArrayList<NotificationTable>();
	
	
    /* CONSTRUCTOR */
    public SQLiteAdapter(Context c)
    {
        // Only stores the context; nothing is opened until openToRead or openToWrite.
        context = c;
    }
    
    /*@Description :-  To open the Database For Reading Purpose   */
    public SQLiteAdapter openToRead() throws SQLException
    {
        // Each open builds a fresh helper and replaces both fields; onCreate runs here when the
        // database file does not exist yet.
        sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_NEW_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }
    /*@Description :-  To open the Database For Writing Purpose   */
    public SQLiteAdapter openToWrite() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_NEW_VERSION);
        // A failure to open surfaces as SQLException, which both open methods declare.
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }
    /*@Description :-  To Close Database  */
    public void close()
    {
        // Goes through SQLiteHelper.close, which closes sqLiteDatabase and then the helper; it
        // throws if no open method ran first.
        sqLiteHelper.close();
    }
    
    // Method to insert a brand/channel into the table Brands_and_Channel
 	public long insertsector(String Brand_name, String Brand_logo,String branduid,String datetime,String lastmsg, String phoneNumber,String website,String emailid,String type) {
 		 
 		ContentValues contentValues = new ContentValues();
 		contentValues.put("Brand_name",Brand_name);
 		contentValues.put("Brand_logo",Brand_logo);
 		contentValues.put("branduid", branduid);
 		contentValues.put("date",datetime);
 		contentValues.put("lastmsg",lastmsg);
 		contentValues.put("website",website);
 		contentValues.put("phoneNumber",phoneNumber);
		contentValues.put("emailid",emailid);
		contentValues.put("type",type);


 		
 	    // Values are put by column name, so their order does not matter. insert returns the new
 	    // row's id, or -1 if the insert fails.
 	    return sqLiteDatabase.insert("Brands_and_Channel", null, contentValues);	
 	}
    
    
 	// Method to insert a notice into the table NotificationTable
 	public  long insertNotificationTable(String Notice,String date,String flag)
 	{
 		
 		ContentValues contentValues = new ContentValues();		
 		contentValues.put("Notice", Notice);
 		contentValues.put("date", date);
 		contentValues.put("flag", flag);

 	    // The flag stored here is what Get_Total_UnReadNotification tests against 0 and what
 	    // update_notificationflag overwrites on every row.
 	    return sqLiteDatabase.insert("NotificationTable", null, contentValues);	
 	}
    
    
    // Method to insert a FAQ into the table FAQTable
	
 			 
 			public  long insertFAQTable(String faq, String Brand_Channel_id) 
 			{
 				
 				ContentValues contentValues = new ContentValues();
 				
 				contentValues.put("faq",faq);
 				contentValues.put("Brand_Channel_id",Brand_Channel_id);

 			    // Rows are later read and deleted by Brand_Channel_id.
 			    return sqLiteDatabase.insert("FAQTable", null, contentValues);	
 			}
 			
 			
 			// Method to insert a message into the table Message
 	 	 
 	 			public   long insertMessage(String msg_sender, String msg_receiver,String message,String date, String messagetype,String sendflag)
 	 			{
 	 				
 	 				ContentValues contentValues = new ContentValues();	
 	 				contentValues.put("msg_sender", msg_sender);
 	 				contentValues.put("msg_receiver",msg_receiver);
 	 				contentValues.put("message", message);
 	 				contentValues.put("date", date);
 	 				contentValues.put("messagetype", messagetype);
 	 				contentValues.put("sendflag", sendflag);
 	  			    // The returned row id equals messageid, because an INTEGER PRIMARY KEY column
 	  			    // is the rowid, so it is the value update_msg_SendFlag expects.
 	  			    return sqLiteDatabase.insert("Message", null, contentValues);	
 	 			}
 			
 			
    
    
    
// Method to insert a user into the table User

		public   long insertUser(int id, String name, String emailid, String mobilenumber,String profilepic, String street, String city, String state,
								 String pincode,
								 String userid,String birthdate)
		{

			ContentValues contentValues = new ContentValues();
			// id is a plain column in User, not a key, so inserting an id that already exists adds
			// a second row instead of replacing the first.
			contentValues.put("id", id);
			contentValues.put("name",name);
			contentValues.put("emailid",emailid);
			contentValues.put("mobilenumber", mobilenumber);
			contentValues.put("profilepic", profilepic);
			contentValues.put("street", street);
			contentValues.put("city", city);
			contentValues.put("state", state);
			contentValues.put("pincode",pincode);
			contentValues.put("userid", userid);
			contentValues.put("birthdate", birthdate);



			return sqLiteDatabase.insert("User", null, contentValues);
		}


		

    /*******************************  NEED TO GET FAQ 's ************************************************/
    /*@Description : - Get All FAQlist using Perticular Sector_id */
    public ArrayList<FAQ_Table> retrieveAllFaqlistByUser(String sector_id)
    {
    	Faqlist.clear();
        // String.valueOf on a null id yields the text "null", so the query then matches only rows
        // holding that text.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from FAQTable where Brand_Channel_id=?;", new String[]{String.valueOf(sector_id)});

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    FAQ_Table contact = new FAQ_Table();
                    // Indexes follow the CREATE TABLE in onCreate: 0 id, 1 faq, 2
                    // Brand_Channel_id. If parseInt throws, the catch logs it and the rows read so
                    // far are returned.
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    
                    contact.setFaq(cursor.getString(1));
                    contact.setBrand_Channel_id(cursor.getString(2));
                    
                    Faqlist.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return Faqlist;

        } catch (Exception e) {
            Log.e("all_contact", "" + e);
        } finally {
            cursor.close();
        }
        return Faqlist;

    }
    
 
	 /*********************************** USER  ********************************************/
    /*@Description : -  get all User's from Database*/
    
    public ArrayList<User> retrieveAllUser()
    {
    	Userlist.clear();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from User;", null);

        try {
            if (cursor.moveToFirst())
            {
                do {
                    User contact = new User();
                    // User.id has no NOT NULL rule, so a null id makes parseInt throw, which ends
                    // the loop with the users read so far.
                    contact.setId(Integer.parseInt(cursor.getString(0)));

                    contact.setName(cursor.getString(1));
                    contact.setEmailid(cursor.getString(2));
					contact.setMobilenumber(cursor.getString(3));
                    contact.setProfilepic(cursor.getString(4));
                    contact.setStreet(cursor.getString(5));
					contact.setCity(cursor.getString(6));
					contact.setState(cursor.getString(7));
					contact.setPincode(cursor.getString(8));
                    // Columns 0 to 8 and 10 are copied; column 9, userid, is read by getUserID.
                    contact.setBirthdate(cursor.getString(10));


                    Userlist.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return Userlist;

        }
        catch (Exception e)
        {
            Log.e("all_contact", "" + e);
        } finally {
            cursor.close();
        }
        return Userlist;

    }
    
    
   

    
    /*@Description : - get USER ID ("-1" if there is no user, "0" if the query fails)*/	
	
    public String getUserID() {
        String userID = "-1";
        Cursor cursor = null;
        try {
            // With several users only the first row's userid is returned, and with no ORDER BY
            // SQLite decides which row is first.
            cursor = sqLiteDatabase.rawQuery("select userid from User;", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	userID = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (SQLiteException ex) {
            // Any SQLiteException, such as a missing User table, gives "0" instead of propagating.
            userID = "0";
        }

        return userID;
    }
    
 
    
    /* @Description : Get All the MESSAGES(Inbox and Sent)*/
    public Cursor getMessageHistory(String strSender, String strReceiver) {
        // AND binds tighter than OR, so this matches messages sent either way between the two
        // parties. LIKE ignores ASCII letter case and treats % and _ in the arguments as
        // wildcards. The caller owns the returned cursor and must close it.
        return sqLiteDatabase.rawQuery(
                "SELECT * FROM Message WHERE msg_sender LIKE ? AND msg_receiver LIKE ? OR msg_sender LIKE ? AND msg_receiver LIKE ?;",
                new String[]{String.valueOf(strSender), String.valueOf(strReceiver), String.valueOf(strReceiver), String.valueOf(strSender)});
    }
    
    //Update sector msg
    public void update_sector_msg(String sectorid,String date,String lastmsg)
	{
    	
    	// Every row with that branduid gets the new date and last message; if none match, nothing
    	// changes and no error is raised.
    	sqLiteDatabase.execSQL("update Brands_and_Channel set date=?,lastmsg=? where  branduid=?", new Object[]{date, lastmsg, sectorid});
		
	}
    
    // update message
	public void update_msg_SendFlag(String lastmessageId,String sendflag)
	{
		
		// messageid is the id insertMessage returned for that row.
		sqLiteDatabase.execSQL("update Message set sendflag=? where messageid=?", new Object[]{sendflag, lastmessageId});
		System.out.println("## kkk");
		
	}
    
    // Method to Update a brand/channel in the table Brands_and_Channel
	
	public void update_Brands_and_Channel( String Branduid,String date,String lastmsg,String Brand_logo,String Brand_name, String emailid,String website,String phoneNumber )
	{
		
		// Changes every column except id and type. Values bind in placeholder order, which differs
		// from the parameter order, so both must be kept in step.
		sqLiteDatabase.execSQL("update Brands_and_Channel set date=?,lastmsg=?,website=?,phoneNumber=?,emailid=?," +
				"Brand_name=?,Brand_logo=?" +
				" where  branduid=?",
				new Object[]{date, lastmsg, website, phoneNumber, emailid, Brand_name, Brand_logo, Branduid});
		 		
	}
    
    
	 /*@Description : - getDateTime*/
	   
	    private String getDateTime() {
	        // Fixed-width fields from year down to second, so strings in this format sort by time
	        // when compared as text.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	        Date date = new Date();
	        return dateFormat.format(date);
	    }
	    
	    	    
	    /*@Description : - getNotification*/
	    
	    public ArrayList<NotificationTable> retrieveAllNotificationbydate()
	    {
	    	Notification_list.clear();
	        // Newest first, since AUTOINCREMENT ids only grow with each insert.
	        Cursor cursor = sqLiteDatabase.rawQuery("select * from NotificationTable ORDER BY id DESC;", null);

	        try {
	            if (cursor.moveToFirst())
	            {
	                do {
	                	NotificationTable contact = new NotificationTable();
	                    contact.setId(Integer.parseInt(cursor.getString(0)));
	                    
	                    contact.setNotice(cursor.getString(1));
	                    // Only id, Notice and date are copied into each object; column 3, flag, is
	                    // not read.
	                    contact.setDate(cursor.getString(2));
	                    
	                    Notification_list.add(contact);
	                } while (cursor.moveToNext());
	            }
	            cursor.close();
	            return Notification_list;

	        }
	        catch (Exception e)
	        {
	            Log.e("all_contact", "" + e);
	        } finally {
	            cursor.close();
	        }
	        return Notification_list;

	    }
	    
	    
		
	    
	    
	    /*@Description : - get sector by date other than jobchat SORT BY date DECEND ORDER*/
	    
	    public ArrayList<Sector> retrieveAllSectorsbydateOtherthanJobchat()
	    {
	    	sector_chat_list.clear();
	        // LIKE without wildcards ignores ASCII case, so branduid WeldeTec in any letter case
	        // is left out here and returned by retrieveAllSectorbydateJobchat. date is text, so
	        // DESC order is by time only when stored dates share a fixed-width format like
	        // getDateTime's.
	        Cursor cursor = sqLiteDatabase.rawQuery("select * from Brands_and_Channel where branduid NOT LIKE 'WeldeTec' ORDER BY date DESC;", null);

	        try {
	            if (cursor.moveToFirst())
	            {
	                do {
	                    Sector contact = new Sector();
	                    // Indexes follow the CREATE TABLE, not insertsector's puts: 0 id, 1
	                    // Brand_name, 2 Brand_logo, 3 branduid, 4 date, 5 lastmsg, 6 website, 7
	                    // phoneNumber, 8 emailid, 9 type.
	                    contact.setId(Integer.parseInt(cursor.getString(0)));
	                    
	                    contact.setBrand_name(cursor.getString(1));
	                    contact.setBrand_logo(cursor.getString(2));
	                    contact.setBranduid(cursor.getString(3));
	                    contact.setDate(cursor.getString(4));
	                    contact.setLastmsg(cursor.getString(5));
						contact.setWebsite(cursor.getString(6));
						contact.setPhoneNumber(cursor.getString(7));
						contact.setEmailid(cursor.getString(8));
						contact.setType(cursor.getString(9));

	                    sector_chat_list.add(contact);
	                } while (cursor.moveToNext());
	            }
	            cursor.close();
	            return sector_chat_list;

	        }
	        catch (Exception e)
	        {
	            Log.e("all_contact", "" + e);
	        } finally {
	            cursor.close();
	        }
	        return sector_chat_list;

	    }
	    
	  /*@Description : - getsector using  date*/
	    public ArrayList<Sector> retrieveAllSectorbydateJobchat()
	    {
	    	sector_chat_list.clear();
	        // Same table and ordering as the query above but keeps the rows it leaves out; a row
	        // with a null branduid appears in neither, since LIKE on null is null.
	        Cursor cursor = sqLiteDatabase.rawQuery("select * from Brands_and_Channel where branduid LIKE 'WeldeTec' ORDER BY date DESC;", null);

	        try {
	            if (cursor.moveToFirst())
	            {
	                do {
	                    Sector contact = new Sector();
	                    contact.setId(Integer.parseInt(cursor.getString(0)));
	                    
	                    contact.setBrand_name(cursor.getString(1));
	                    contact.setBrand_logo(cursor.getString(2));
	                    contact.setBranduid(cursor.getString(3));
	                    contact.setDate(cursor.getString(4));
	                    contact.setLastmsg(cursor.getString(5));
						contact.setWebsite(cursor.getString(6));
						contact.setPhoneNumber(cursor.getString(7));
						contact.setEmailid(cursor.getString(8));
						contact.setType(cursor.getString(9));


	                    sector_chat_list.add(contact);
	                } while (cursor.moveToNext());
	            }
	            cursor.close();
	            return sector_chat_list;

	        }
	        catch (Exception e)
	        {
	            Log.e("all_contact", "" + e);
	        } finally {
	            cursor.close();
	        }
	        return sector_chat_list;

	    }
	    
	    
		 /*@Description : - getSector */
		    
		    public ArrayList<Sector> retrieveAllSectors()
		    {
		    	sector_chat_list.clear();
		        // No filter and no ORDER BY, so rows arrive in whatever order SQLite returns them.
		        Cursor cursor = sqLiteDatabase.rawQuery("select * from Brands_and_Channel;", null);

		        try {
		            if (cursor.moveToFirst())
		            {
		                do {
		                	Sector contact = new Sector();
		                    contact.setId(Integer.parseInt(cursor.getString(0)));
		                    
		                    contact.setBrand_name(cursor.getString(1));
		                    contact.setBrand_logo(cursor.getString(2));
		                    contact.setBranduid(cursor.getString(3));
		                    contact.setLastmsg(cursor.getString(5));
		                    contact.setDate(cursor.getString(4));
							contact.setWebsite(cursor.getString(6));
							contact.setPhoneNumber(cursor.getString(7));
							contact.setEmailid(cursor.getString(8));
							contact.setType(cursor.getString(9));


							sector_chat_list.add(contact);
		                } while (cursor.moveToNext());
		            }
		            cursor.close();
		            return sector_chat_list;

		        }
		        catch (Exception e)
		        {
		            Log.e("all_contact", "" + e);
		        } finally {
		            cursor.close();
		        }
		        return sector_chat_list;

		    }
		    
		  public int Get_Total_User() 
		  {
		
			  	Cursor crs = sqLiteDatabase.rawQuery("select * from User;", null);
	           // getCount gives the number of User rows, 0 for an empty table.
	           int CountTotal=crs.getCount();
	          
	            crs.close();
	          	return CountTotal;
		    }  
		  
		  public int Get_Total_UnReadNotification() 
		  {
		
			  	// flag is a TEXT column, so SQLite compares it as text against 0 and rows stored
			  	// with flag "0" are counted.
			  	Cursor crs = sqLiteDatabase.rawQuery("select * from NotificationTable where flag=0;", null);
	           int CountTotal=crs.getCount();
	          
	            crs.close();
	          	return CountTotal;
		    }
	  
	  
	  
	  
	  public void update_user(int id,String street,String city,String pincode,String state,String birthdate,String str_emailid) 
	     {
	    	
	    	// SQLite table names ignore case, so user names the User table. The WHERE clause is
	    	// fixed to id 1, and values bind in placeholder order, not parameter order.
	    	sqLiteDatabase.execSQL("update user set street=?,city=?,state=?,pincode=?,birthdate=?,emailid=?  where id=1",
	    			new Object[]{street, city, state, pincode, birthdate, str_emailid});
	    	
	    
	    	
	     }
	  public void update_notificationflag(String flag) 
	     {
	    	
	    	// No WHERE clause, so every notification gets the flag; passing "1" brings
	    	// Get_Total_UnReadNotification to 0.
	    	sqLiteDatabase.execSQL("update NotificationTable set flag=?", new Object[]{flag});
	    	
	    
	    	
	     }
	  
	    
    public void deleteFAQTable(String sector_id)
	 {
			        // Removes every FAQ row with that Brand_Channel_id; rows for other ids stay.
			        sqLiteDatabase.execSQL("delete from  FAQTable where Brand_Channel_id=?", new Object[]{sector_id});

				     
    }
    
  
    /*@Description : - delete all records of the User table*/
    public int deleteUser() {
        // A null where clause deletes every row of User.
        return sqLiteDatabase.delete("User", null, null);
    }

    

    /*
* SQLITE HELPER - It is Used to Create Database Scheme first time
*/
    public class SQLiteHelper extends SQLiteOpenHelper {

        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        /**
         * Closes the enclosing adapter's sqLiteDatabase and then the helper, and does nothing at
         * all when that field is null.
         */
        @Override
        public synchronized void close() {

            // Reachable because SQLiteHelper is an inner class, not a static one, and so shares
            // the adapter's fields.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
                super.close();
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
  			// Runs only when the database file is first created. The column order here fixes the
  			// cursor indexes the retrieve methods use; User has no primary key, while the other
  			// four tables use AUTOINCREMENT ids.
  			db.execSQL("create table User(id Integer,name text,emailid text,mobilenumber text,profilepic text,street text,city text,state text,pincode text,userid text,birthdate text);");
  			
            db.execSQL("create table Brands_and_Channel(id Integer PRIMARY KEY AUTOINCREMENT,Brand_name text,Brand_logo text,branduid text,date text,lastmsg text,website text,phoneNumber text,emailid text,type text);");
	    	db.execSQL("create table Message(messageid Integer PRIMARY KEY AUTOINCREMENT,msg_sender text,msg_receiver text,message text,date text,messagetype text,sendflag text);");
            db.execSQL("create table FAQTable(id Integer PRIMARY KEY AUTOINCREMENT,faq text,Brand_Channel_id text);");
	
			db.execSQL("create table NotificationTable(id Integer PRIMARY KEY AUTOINCREMENT,Notice text,date text,flag TEXT);");

			Log.d("Log", "Database Created");
        }

        /**
         * Empty, so a database made at an older version keeps its existing tables when opened with
         * MYDATABASE_NEW_VERSION; changes to onCreate do not reach such a database.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
