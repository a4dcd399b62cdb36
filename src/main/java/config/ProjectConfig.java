/*
 * Holds process-wide settings: public static flags and selections that any class can read and
 * overwrite, plus endpoint URLs built once at class load. The base address and the SMS account
 * come from system properties. Every endpoint is MAIN_URL plus a path, so changing the base
 * changes all of them.
 */
package config;

public class ProjectConfig
{

    /**
     * The yes/no defaults are spelled "NO" in some fields and "No" in others, so a case-sensitive
     * test against one spelling will not match the other.
     */
    public static String SMSCODE = "NO";
    public static String SMSMOBILE = "NO";
    public static String SelectCat = "";
    public static String SelectCatid = "0";
    public static String ActivBrandChannel_weldetec = "No";
    public static String ActivBrandChannel_sector = "No";
    public static String ActivBrandChannel_Notification = "No";
    public static String ActivTAB = "3";
    public static String ActivNotificationTab = "NO";
    /**
     * Empty until set at run time; like every field here, it lasts only as long as the process.
     */
    public static String GCMIID = "";
    // host[:port] of the back-end and of the SMS gateway, set by the system properties weldetec.backend and weldetec.sms
    public static final String MAIN_URL = "http://" + System.getProperty("weldetec.backend", "203.0.113.10") + "/WeldeTec/";
    public static final String REGISTER_USER = MAIN_URL + "RegisterUser";
    public static final String REGISTER_GCM = MAIN_URL + "RegisterGCMID";

    public static final String GET_CATEGORY = MAIN_URL + "GetDataList";
    /**
     * Paths ending in a slash take a file name appended directly: GET_LOGOS + "a.png" gives
     * MAIN_URL + "Logos/a.png".
     */
    public static final String GET_CATEGORYIMAGES = MAIN_URL + "CategoryImages/";
    public static final String GET_LOGOS = MAIN_URL + "Logos/";
    public static final String GET_Sector = MAIN_URL + "GetSectors";

    public static final String GET_UPLOADIMAGE = MAIN_URL + "UploadedImages/";
    public static final String UpdateUserInfo = MAIN_URL + "UpdateUserInfo";
    public static final String GET_FAQS = MAIN_URL + "GetFaqs";

    public static final String CHAT_REQUESTWELCOME = MAIN_URL + "NotificationToChatting";
    public static final String CHAT_USER = MAIN_URL + "ChatSendToWeb";
    public static final String UPDATE_USER = MAIN_URL + "UpdateUserDetail";
    public static final String GETRESUMEDETAILS = MAIN_URL + "GetResumeDetail";


    /**
     * Ends in "?", so query parameters are appended without another separator.
     */
    public final static String Verify = "http://" + System.getProperty("weldetec.sms", "203.0.113.20") + "/WebSMS/SMSAPI.jsp?";
    // the SMS gateway's account, set by the system properties weldetec.sms.username and weldetec.sms.password
    public final static String SMS_USERNAME = System.getProperty("weldetec.sms.username", "sms_user");
    public final static String SMS_PASSWORD = System.getProperty("weldetec.sms.password", "YOUR_SMS_PASSWORD");


    // googleproject_id
    public final static String GCM_PROJECT_NO = "YOUR_GCM_PROJECT_NO";
}
