package unnamed;

/**
 * What the report dialog collects about a stranger: the checked reason and the typed description.
 */
public class ChatReport {

    private String category;
    private String description;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
