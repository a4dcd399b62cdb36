package classes;

// A button of the chat screen's category bar
public class Category {
	private int id;
	private String categoryname;

	public Category(int id, String categoryname) {
		this.id = id;
		this.categoryname = categoryname;
	}

	public int getId() { return id; }
	public String getCategoryname() { return categoryname; }
}
