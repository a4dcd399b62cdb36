/*
 * Can be built in two ways: empty and then filled through setters, or whole in one call to the
 * ten-argument constructor. Sector_Chat_Adaptor reads the name, logo, last message and date to
 * build each chat row. MyMessage compares a message's sender with branduid to find the name it
 * shows.
 */
package database;

// A row of Brands_and_Channel: a chat with WeldeTec or a sector
public class Sector {
	/**
	 * id has a setter but no getter, so it can be stored here but cannot be read back through this
	 * class.
	 */
	private int id;
	private String brand_name, brand_logo, branduid, date, lastmsg, website, phoneNumber, emailid, type;

	public Sector() {
	}

	public Sector(int id, String brand_name, String brand_logo, String branduid, String date, String lastmsg,
			String website, String phoneNumber, String emailid, String type) {
		this.id = id;
		this.brand_name = brand_name;
		this.brand_logo = brand_logo;
		// MyMessage calls equals on this value for every stored sector, so it must not be null.
		this.branduid = branduid;
		this.date = date;
		this.lastmsg = lastmsg;
		this.website = website;
		this.phoneNumber = phoneNumber;
		this.emailid = emailid;
		this.type = type;
	}

	public void setId(int id) { this.id = id; }
	public String getBrand_name() { return brand_name; }
	public void setBrand_name(String brand_name) { this.brand_name = brand_name; }
	public String getBrand_logo() { return brand_logo; }
	public void setBrand_logo(String brand_logo) { this.brand_logo = brand_logo; }
	public String getBranduid() { return branduid; }
	public void setBranduid(String branduid) { this.branduid = branduid; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getLastmsg() { return lastmsg; }
	public void setLastmsg(String lastmsg) { this.lastmsg = lastmsg; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getEmailid() { return emailid; }
	public void setEmailid(String emailid) { this.emailid = emailid; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
