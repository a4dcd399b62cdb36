/*
 * Pairs a notice's text with its date for listing; the id is stored, but the class has no getter
 * for it.
 */
package classes;

// A notice as Notification_Activity lists it
public class MyNotification {
	private long id;
	private String notification, noticeDate;

	public MyNotification(long id, String notification, String noticeDate) {
		this.id = id;
		this.notification = notification;
		this.noticeDate = noticeDate;
	}

	public String getNotification() { return notification; }
	public String getNoticeDate() { return noticeDate; }
}
