/*
 * Constant type names for text, notice and image notifications.
 */
package config;

public class NotificationConfig
{
	public static final String MESSAGE_NOTIFICATION="TextMessage";

	public static final String APP_NOTIFICATION="Notice";
	public static final String Image_NOTIFICATION="ImageMessage";
				
}
