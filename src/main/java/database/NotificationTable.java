/*
 * A mutable holder for one stored notice, with its id, text and date, each read and written
 * through a plain getter and setter pair.
 */
package database;

// A row of NotificationTable
public class NotificationTable {
	private int id;
	private String notice, date;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getNotice() { return notice; }
	public void setNotice(String notice) { this.notice = notice; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
}
