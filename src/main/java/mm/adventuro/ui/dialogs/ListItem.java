package mm.adventuro.ui.dialogs;

/**
 * One entry of a ListDialog: a text and the path of its image, or null.
 */
public class ListItem {

	private final String text;
	private final String image;

	public ListItem(String text, String image) {
		this.text = text;
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}
}
