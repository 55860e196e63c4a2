/*
 * Shows a modal alert titled with string 4 and holding the game description, string 35, which is
 * read once when the class loads.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class Alerts {
	private static String message = Strings.get(35);

	private Alerts() {
	}
	
	public static void showMessage(Display display) {
		Alert alert = new Alert(Strings.get(4));
		alert.setTimeout(Alert.FOREVER);
		alert.setString(message);
		display.setCurrent(alert);
	}
}
