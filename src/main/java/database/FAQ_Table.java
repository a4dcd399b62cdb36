/*
 * Holds an FAQ row's id, text and channel id, filled through setters; the class offers no getters.
 */
package database;

// A row of FAQTable
public class FAQ_Table {
	private int id;
	private String faq, brand_Channel_id;

	public void setId(int id) { this.id = id; }
	public void setFaq(String faq) { this.faq = faq; }
	public void setBrand_Channel_id(String brand_Channel_id) { this.brand_Channel_id = brand_Channel_id; }
}
