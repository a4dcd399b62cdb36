package classes;

// A sector category of the home grid: its name and image
public class SecorCategory {
	private String type, logo;
	private int typeId;

	public SecorCategory(String type, String logo, int typeId) {
		this.type = type;
		this.logo = logo;
		this.typeId = typeId;
	}

	public String getType() { return type; }
	public String getLogo() { return logo; }
}
