/*
 * Collects the player's name in a form with one text field limited to 11 characters and an OK
 * command. The form is its own command listener: OK stores the entered text as the player name,
 * shows the game menu and makes the game canvas current again. HighScores reads the name through
 * getPlayerName, which returns "Player" until a non-empty name is entered.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameForm extends Form implements CommandListener {
	private String playerName;
	
	private Command okCommand;
	
	private Display display;
	private GameCanvas game;
	
	private TextField nameField;

    public NameForm(Display display, GameCanvas game) {
    	super(Strings.get(2));
    	
    	this.display = display;
    	this.game = game;

    	setCommandListener(this);
    	
    	playerName = "Player";
    	
    	// The label is string 25 followed by a colon; the field starts empty and accepts any
    	// characters.
    	nameField = new TextField(Strings.get(25) + ":", "", 11, TextField.ANY);
    	append(nameField);
    	
    	clearField();
    	
        okCommand = new Command(Strings.get(26), Command.OK, 1);
        addCommand(okCommand);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
    	if (command == okCommand) {
	    	readName();
	    	game.showMenu();
	    	display.setCurrent(game);
    	}
    }
    
    private void clearField() {
    	nameField.setString("");
    }
    
    private void readName() {
    	playerName = nameField.getString();
    	// An empty entry falls back to "Player", so the name is never empty.
    	if (playerName.length() == 0) {
    		playerName = "Player";
    	}
    }
    
    public final String getPlayerName() {
    	return playerName;
    }
}
