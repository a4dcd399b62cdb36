/*
 * Carries one sector as the server describes it: its id, name, address, logo and photo addresses,
 * email, website, mobile number and brand uid. The constructor sets every field and the class has
 * no setters, so an instance does not change once it is built; the getters only read the fields
 * back.
 */
package classes;

// A sector (brand) as the server lists it, shown in the sector grids and lists
public class SectorModule {
	private int sectorId;
	private String name, address, logo, photo, email, website, mobNo, branduid;

	public SectorModule(int sectorId, String name, String address, String logo, String photo, String email,
			String website, String mobNo, String branduid) {
		this.sectorId = sectorId;
		this.name = name;
		this.address = address;
		this.logo = logo;
		this.photo = photo;
		this.email = email;
		this.website = website;
		this.mobNo = mobNo;
		this.branduid = branduid;
	}

	public int getSectorId() { return sectorId; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public String getLogo() { return logo; }
	public String getPhoto() { return photo; }
	public String getEmail() { return email; }
	public String getWebsite() { return website; }
	public String getMobNo() { return mobNo; }
	public String getBranduid() { return branduid; }
}
