/*
 * Holds the profile of the one stored user: name, email, mobile number, picture address, postal
 * address and birth date. Only the name has a getter, and MyMessage uses it as the display name
 * for the user's own messages; the other fields are set but cannot be read back through this
 * class.
 */
package database;

// The row of the User table
public class User {
	private int id;
	private String name, emailid, mobilenumber, profilepic, street, city, state, pincode, birthdate;

	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setEmailid(String emailid) { this.emailid = emailid; }
	public void setMobilenumber(String mobilenumber) { this.mobilenumber = mobilenumber; }
	public void setProfilepic(String profilepic) { this.profilepic = profilepic; }
	public void setStreet(String street) { this.street = street; }
	public void setCity(String city) { this.city = city; }
	public void setState(String state) { this.state = state; }
	public void setPincode(String pincode) { this.pincode = pincode; }
	public void setBirthdate(String birthdate) { this.birthdate = birthdate; }
}
